/*
 * Rethrows the exception carried by a Failure outcome; any other outcome returns normally.
 */
package unnamed

object FailureUnwrapper {
    @JvmStatic
    fun throwFailure(outcome: Outcome<*>) {
        if (outcome is Failure) throw (outcome.exception)
    }
}
