/*
 * Runs suspend blocks at once on the calling thread instead of sending them to a dispatcher. The
 * two start functions put the completion's thread-context elements in place for the first run and
 * restore them afterwards. If the block finishes without suspending, they resume the completion
 * with its result, and if it throws, they resume it with the failure. The OrReturn functions use a
 * CompanyRole as the continuation and hand the result to makeCompletingOnce. They return
 * COROUTINE_SUSPENDED while work is pending; otherwise they return the final value or throw its
 * cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import app.coroutine.CompanyRole
import app.coroutine.restoreThreadContext
import app.coroutine.updateThreadContext
import app.job.COMPLETING_WAITING
import app.job.CompletedExceptionally
import app.job.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.TimeoutCancellationException

fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) {
    // Later steps use the continuation returned by the debug-probe hook, not the raw completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The previous value is restored in the finally block, so thread-context elements are
        // cleaned up even when the body throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A failure in the body completes the continuation exceptionally.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // When the block suspends, it resumes the completion itself later, so nothing is done here.
    if (result != COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

fun <R, T> (suspend (R) -> T).startUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A failure in the body completes the continuation exceptionally.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result != COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

/**
 * Returns COROUTINE_SUSPENDED when the block suspends or the company is waiting on children;
 * otherwise returns the unboxed final state, or throws its cause.
 */
internal fun <T, R> startUndispatchedOrReturn(company: CompanyRole<T>, receiver: R, block: suspend R.() -> T): Any? {

    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, company)
    } catch (e: Throwable) {
        // Wrapping the exception lets a failure pass through makeCompletingOnce in the same way as
        // a normal result.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

    val state = company.makeCompletingOnce(result)
    // COMPLETING_WAITING means the company cannot finish yet, so the caller is told to suspend.
    if (state === COMPLETING_WAITING) return COROUTINE_SUSPENDED

    if (state is CompletedExceptionally) {
        throw state.cause
    } else {
        return unboxState(state)
    }

}

internal fun <T, R> startUndispatchedOrReturnIgnoreTimeout(
    company: CompanyRole<T>, receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, company)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = company.makeCompletingOnce(result)
        when {
            state === COMPLETING_WAITING -> COROUTINE_SUSPENDED
            state is CompletedExceptionally -> {
                val cause = state.cause
                // When the failure is this company's own timeout, the block's own outcome wins. If
                // the block returned 5, the function returns 5. If the block threw an IOException,
                // that IOException is thrown instead of the timeout.
                if (cause is TimeoutCancellationException && cause.coroutine === company) {
                    if (result is CompletedExceptionally) throw result.cause else result
                } else {
                    throw state.cause
                }
            }
            else -> unboxState(state)
        }
    }
}
