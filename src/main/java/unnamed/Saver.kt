/*
 * Provides a composition local whose default factory returns null, so reading it with no provider
 * gives no registry, and a factory that builds a SaveableStateRegistryImpl from an optional
 * restored map and a canBeSaved check.
 */
package unnamed

val localSaveableRegistry: ProvidableCompositionLocal<SaveableStateRegistry?> = staticCompositionLocalOf(DefaultRegistryFactory)

object DefaultRegistryFactory : () -> SaveableStateRegistry? {
    override fun invoke(): SaveableStateRegistry? {
        return null
    }
}

fun createRegistry(map: Map<String, List<Any?>>?, canBeSaved: (Any) -> Boolean): SaveableStateRegistry =
    SaveableStateRegistryImpl(map, canBeSaved)
