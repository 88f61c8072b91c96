/*
 * Lets a coroutine suspend until a Play services Task finishes, returning its result, throwing its
 * exception, or cancelling the coroutine if the task was cancelled. A task that is already
 * complete is read at once; otherwise a completion listener resumes the suspended coroutine. await
 * passes no token source, so cancelling the coroutine leaves the task running.
 */
package tasks.coroutines

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun <T> Task<T>.await(): T = awaitCompletion(null)

private suspend fun <T> Task<T>.awaitCompletion(cancellationTokenSource: CancellationTokenSource?): T {
    if (!isComplete) {
        return suspendCancellableCoroutine { cont ->
            addOnCompleteListener(DirectExecutor, OnCompleteListener { completed ->
                val failure = completed.exception
                if (failure == null) {
                    if (completed.isCanceled) {
                        // Cancelled with no cause, so the awaiting caller sees a
                        // CancellationException.
                        cont.cancel()
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        cont.resume(completed.result as T)
                    }
                } else {
                    cont.resumeWithException(failure)
                }
            })
            // Cancelling the coroutine also cancels the task's token source, if one was given
            if (cancellationTokenSource != null) {
                cont.invokeOnCancellation { cancellationTokenSource.cancel() }
            }
        }
    }
    // Checked in the same order as the listener, so a failure wins over cancellation.
    exception?.let { throw it }
    if (isCanceled) throw CancellationException("Task $this was cancelled normally.")
    @Suppress("UNCHECKED_CAST")
    return result as T
}
