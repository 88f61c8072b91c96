/*
 * Starts coroutines by intercepting a continuation and resuming it cancellably with Unit. If
 * starting throws, failCoroutine completes the given continuation with the failure and then
 * rethrows it, so both the continuation and the caller see the error.
 */
package app.coroutines

import app.coroutine.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

private fun failCoroutine(completion: Continuation<*>, e: Throwable) {
    // Resumes the completion with the failure and rethrows it to the caller.
    completion.resumeWith(Result.failure(e))

    throw e
}

/**
 * Resumes an already-created continuation; a failure is reported to the separate failure
 * continuation, not to completion.
 */
fun startCoroutineUnit(
    completion: Continuation<Unit>,
    failure: Continuation<*>
) {
    try {
        completion.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        failCoroutine(failure, e)
    }
}

fun <T> (suspend () -> T).startCoroutine(
    completion: Continuation<T>
) {
    try {
        createCoroutineUnintercepted<T>(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        failCoroutine(completion, e)
    }
}

fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // onCancellation is passed on to resumeCancellableWith together with the start signal.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        failCoroutine(completion, e)
    }
}
