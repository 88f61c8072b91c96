/*
 * Rx helpers for filtering failed socket responses, main-thread delivery and a fixed timeout.
 */
package app.ui2

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import org.dorbezo.mss.model.WebSocketResponse
import java.util.concurrent.TimeUnit

fun Observable<WebSocketResponse>.filterFailed(): Observable<WebSocketResponse> {
    return filter { it.failed() }
}

fun <T : Any> Observable<T>.observeOnMain(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

/**
 * Signals TimeoutException if any item, including the first, takes over 20 seconds.
 */
fun <T : Any> Observable<T>.withTimeout(): Observable<T> {
    return this.timeout(20, TimeUnit.SECONDS)
}
