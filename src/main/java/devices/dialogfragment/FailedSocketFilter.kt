/*
 * RxJava predicate that passes only web socket responses whose failed() check returns true.
 */
package devices.dialogfragment

import io.reactivex.rxjava3.functions.Predicate

import org.dorbezo.mss.model.WebSocketResponse

object FailedSocketFilter : Predicate<WebSocketResponse> {
    override fun test(t: WebSocketResponse): Boolean {
        return isFailed(t)
    }

    private fun isFailed(it: WebSocketResponse): Boolean {
        return it.failed()
    }
}
