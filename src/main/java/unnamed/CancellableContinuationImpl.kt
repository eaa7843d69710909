/*
 * A scope coroutine that hands its final state, passed through recoverResult, to the wrapped
 * delegate continuation. On completion it resumes the delegate's intercepted form, so the resume
 * goes through the context's continuation interceptor, while afterResume resumes the delegate
 * directly.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

open class CancellableContinuationImpl<T>(
    context: CoroutineContext,
    @JvmField val delegate: Continuation<T>
) : AbstractCoroutine<T>(context, true, true), CoroutineStackFrame {

    /**
     * Links stack traces to the delegate when it is itself a stack frame, otherwise null.
     */
    final override val callerFrame: CoroutineStackFrame? get() = delegate as? CoroutineStackFrame

    final override fun getStackTraceElement(): StackTraceElement? = null

    final override val isScopeCoroutine: Boolean get() = true

    override fun afterCompletion(state: Any?) {
        delegate.intercepted().resumeCancellableWith(recoverResult(state, delegate))
    }

    override fun afterResume(state: Any?) {
        delegate.resumeWith(recoverResult(state, delegate))
    }
}
