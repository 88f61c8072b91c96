/*
 * Sends a request to the account or event server, falling back through the configured server urls
 * by index. Each call asks ApiProvider for an API bound to url number attempt. A transport error,
 * timeout or non-2xx response re-enters the same method with attempt + 1, and a null API ends the
 * chain with onFail. The url that answers is saved as the server override and the server list
 * refreshed before onSuccess runs. On the account path a recaptcha error is published on the
 * shared events subject instead of reaching onSuccess.
 */
package app.network3

import android.util.Log
import app.network2.ApiProvider
import app.network2.ServerConfig
import app.network2.ServerFunction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.CustomApplication
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response

object RestApiServerConnectivityManager {
    /**
     * PublishSubject keeps no history, so a recaptcha event published before anyone subscribes
     * through getEvents is lost.
     */
    private val events: Subject<ClosedVariant> = PublishSubject.create()

    fun getEvents() = events

    private fun emit(primaryAction: (() -> Unit)?) {
        // A non-null action becomes a RetryVariant carrying it and null becomes EmptyVariant, so
        // subscribers can tell whether a retry is offered.
        events.onNext(primaryAction?.let { RetryVariant(it) } ?: EmptyVariant())
    }

    /**
     * @param attempt The url number to request, starts at 0
     */
    fun <T> connectToAccountServer(
            compositeDisposable: CompositeDisposable,
            request: (AccountApi) -> Single<Response<RestResponse<T>>>,
            onSuccess: (Response<RestResponse<T>>) -> Unit,
            onFail: () -> Unit,
            scheduler: Scheduler = AppSchedulers.mainThread(),
            attempt: Int = 0,
            retryRequest: Boolean = true
    ) {
        // Adding to a disposed CompositeDisposable would dispose the new subscription at once, so
        // the request is skipped and neither onSuccess nor onFail is called.
        if (compositeDisposable.isDisposed) {
            Log.e("ApiConnectivity", "RestApiServerConnectivityManager received expired CompositeDisposable for AccountServerRequest",
                    Exception("Disposed composable received!!!"))
            return
        }
        // No API for this index ends the fallback, and onFail is reported once.
        val api = ApiProvider.createAccountApi(attempt) ?: run {
            onFail()
            return
        }
        val url = ServerConfig.accountServer(attempt)

        Log.d("ApiConnectivity", "Trying to connect to account server $url")
        // Example: url 0 times out, so url 1 is tried with the same request and callbacks;
        // retryRequest is not passed and falls back to true.
        val onError = { error: Throwable ->
            Log.d("ApiConnectivity", "Failed to connect to account server $url")
            Log.e("ApiConnectivity", "RestApiServerConnectivityManager Account server error:", error)
            connectToAccountServer(compositeDisposable, request, onSuccess, onFail, scheduler, attempt + 1)
        }
        val onAccountServerSuccess = { response: Response<RestResponse<T>> ->
            if (response.isSuccessful) {
                Log.d("ApiConnectivity", "RestApiServerConnectivityManager onSuccess, url: $url")
                //Update connection data
                CustomApplication.instance?.let { app ->
                    ServerConfig.saveServerOverride(app, ServerFunction.ACCOUNT, url.toString())
                    ServerConfig.refreshAccountServers(app)
                }
                // A 2xx response can still carry a recaptcha error in its body, and that response
                // is not passed to onSuccess.
                val isRecaptchaError = response.body()?.error?.isRecaptchaError() == true
                if (isRecaptchaError) {
                    val retry = {
                        connectToAccountServer(compositeDisposable, request, onSuccess, onFail, scheduler, attempt, true)
                    }
                    // takeIf yields null when retryRequest is false, so EmptyVariant is emitted;
                    // the retry re-runs the same attempt index, not the next url.
                    emit(retry.takeIf { retryRequest })
                } else {
                    onSuccess.invoke(response)
                }
            } else {
                onError.invoke(Exception("Server error, code ${response.code()}"))
            }
        }
        // The request runs on the io scheduler and callbacks run on scheduler, which is the main
        // thread by default; after 20 seconds the timeout raises an error that moves on to the
        // next url.
        val subscription = request.invoke(api)
                .timeout(20, TimeUnit.SECONDS)
                .subscribeOn(IoSchedulers.io())
                .observeOn(scheduler)
                .subscribe(onAccountServerSuccess, onError)
        // Disposing the caller's CompositeDisposable cancels the in-flight request, and any later
        // recursion returns at the isDisposed check.
        compositeDisposable.add(subscription)
    }

    fun <T> connectToEventServer(compositeDisposable: CompositeDisposable,
                                 request: (EventCategoryApi) -> Single<Response<RestResponse<T>>>,
                                 onSuccess: (Response<RestResponse<T>>) -> Unit,
                                 onFail: () -> Unit,
                                 scheduler: Scheduler = AppSchedulers.mainThread(),
                                 attempt: Int = 0) {
        if (compositeDisposable.isDisposed) {
            return
        }
        val api = ApiProvider.createEventApi(attempt) ?: run {
            onFail()
            return
        }
        val url = ServerConfig.eventServer(attempt)
        Log.d("ApiConnectivity", "Trying to connect to event server $url")
        val onError = { error: Throwable ->
            Log.d("ApiConnectivity", "Failed to connect to event server $url")
            Log.e("ApiConnectivity", "RestApiServerConnectivityManager Event server error:", error)
            connectToEventServer(compositeDisposable, request, onSuccess, onFail, scheduler, attempt + 1)
        }
        // Unlike the account path, no recaptcha check is made, so any 2xx response reaches
        // onSuccess after the override is saved.
        val onEventServerSuccess: (Response<RestResponse<T>>) -> Unit = { response: Response<RestResponse<T>> ->
            if (!response.isSuccessful) {
                onError.invoke(Exception("Server error, code ${response.code()}"))
            } else {
                Log.d("ApiConnectivity", "RestApiServerConnectivityManager onSuccess, url: $url")
                //Update connection data
                CustomApplication.instance?.let { app ->
                    ServerConfig.saveServerOverride(app, ServerFunction.EVENT, url.toString())
                    ServerConfig.refreshEventServers(app)
                }
                onSuccess.invoke(response)
            }
        }
        val disposable = request.invoke(api)
                .timeout(20, TimeUnit.SECONDS)
                .subscribeOn(IoSchedulers.io())
                .observeOn(scheduler)
                .subscribe(onEventServerSuccess, onError)
        compositeDisposable.add(disposable)
    }

}
