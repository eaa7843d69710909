/*
 * Creates continuations with an optional parent job, and completes one from a Result,
 * exceptionally when the Result holds a Failure.
 */
package unnamed

fun <T> createContinuation(parent: Job? = null): Continuation<T> {
    return ContinuationImpl(parent)
}

@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.resumeWithResult(result: Result<T>): Boolean {
    val exception = result.exceptionOrNull
    return if (exception == null) complete(result.value as T) else completeExceptionally(exception)
}
