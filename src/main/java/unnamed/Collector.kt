/*
 * Receives values one at a time through a suspending emit call.
 */
package unnamed

abstract class Collector<in T> {
    abstract suspend fun emit(value: T)
}
