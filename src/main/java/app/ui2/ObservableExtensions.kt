package app.ui2

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable as p_2
import org.dorbezo.mss.model.WebSocketResponse
import java.util.concurrent.TimeUnit

fun p_2<WebSocketResponse>.filterFailed(): p_2<WebSocketResponse> {
    // Keeps only responses that report failure.
    return filter { it.failed() }
}

fun <T : Any> p_2<T>.observeOnMain(): p_2<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

fun <T : Any> p_2<T>.withTimeout(): p_2<T> {
    // Errors if 20 seconds pass without an emission.
    return this.timeout(20, TimeUnit.SECONDS)
}
