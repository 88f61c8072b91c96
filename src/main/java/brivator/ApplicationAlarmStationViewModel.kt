/*
 * Fetches an alarm station and its logo by id from the account server and exposes each result as
 * LiveData. Each load asks for a token and sends one request tracked in the shared disposables. On
 * a successful HTTP response it either sets the result or shows the server's localized error. The
 * two loads run independently, so their results can arrive in either order.
 */
package brivator

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.auth.AuthorizedUser
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.network3.RestApiServerConnectivityManager
import org.dorbezo.mss.BaseViewModel
import org.dorbezo.mss.model.response.RestResponse

class ApplicationAlarmStationViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Holds the requests of both loads; onCleared disposes them so no callback sets LiveData after
     * the view model ends.
     */
    private val disposables = CompositeDisposable()

    val alarmStationLiveData = MutableLiveData<AlarmStation>()
    val applicationLogoLiveData = MutableLiveData<AlarmStationLogoModel>()

    private fun postLogo(response: RestResponse<AlarmStationLogoModel>) {
        // A null result leaves the previous logo in place.
        response.result?.let {
            // value is set directly, not posted, so this must run on the main thread.
            applicationLogoLiveData.value = it
        }
    }

    private fun postAlarmStation(response: RestResponse<AlarmStation>) {
        response.result?.let {
            alarmStationLiveData.value = it
        }
    }

    /**
     * Here an HTTP failure or a failed connection leaves the LiveData and any shown error
     * untouched.
     */
    fun loadAlarmStation(alarmStationId: Long) {
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                compositeDisposable = disposables,
                request = { api -> api.getAlarmStation(token, alarmStationId, REQUESTED_FIELDS) },
                onSuccess = { response ->
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null && !body.isAnyError) {
                            postAlarmStation(body)
                        } else {
                            // With a null body the error passed to showError is null.
                            showError(body?.error?.getLocalizedDescription(context))
                        }
                    }
                },
                onFail = {}
            )
        }
    }

    /**
     * The logo endpoint takes the station id as an Int, so the Long is narrowed with toInt.
     */
    fun loadApplicationLogo(alarmStationId: Long) {
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                compositeDisposable = disposables,
                request = { api -> api.getAlarmStationLogo(token, alarmStationId.toInt()) },
                onSuccess = { response ->
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null && !body.isAnyError) {
                            postLogo(body)
                        } else {
                            showError(body?.error?.getLocalizedDescription(context))
                        }
                    } else {
                        // Unlike the station request, HTTP and transport failures here clear any
                        // shown error.
                        showError(null)
                    }
                },
                onFail = { showError(null) }
            )
        }
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * REQUESTED_FIELDS joins to id,name,role,has_logo,system_phone,description, in the set's
     * insertion order.
     */
    companion object {

        /** Comma-separated list of alarm station fields requested from the server. */
        @Suppress("SpellCheckingInspection")
        private val REQUESTED_FIELDS =
            setOf(
                "id",
                "name",
                "role",
                "has_logo",
                "system_phone",
                "description"
            )
                .joinToString(",")
    }
}
