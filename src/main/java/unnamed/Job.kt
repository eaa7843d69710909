/*
 * Creates jobs and acts on the Job held in a CoroutineContext: cancelling it, checking it is still
 * active, or requiring that one exists.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

fun createJob(parent: Job? = null): CompletableJob = JobImpl(parent)

internal fun Job.cancelWithException(message: String, cause: Throwable? = null) {
    cancel(createCancellationException(message, cause))
}

/**
 * No-op when the context has no Job; otherwise throws once that job is inactive.
 */
fun CoroutineContext.ensureActive() {
    this[Job]?.ensureActive()
}

internal fun Job.ensureActive() {
    if (!isActive) throw cancellationException
}

internal fun CoroutineContext.cancelJob(cause: CancellationException? = null) {
    this[Job]?.cancel(cause)
}

/**
 * Throws IllegalStateException naming the context when it holds no Job.
 */
internal inline fun CoroutineContext.requireJob(): Job {
    return this[Job] ?: error("Current context doesn't contain Job in it: $this")
}
