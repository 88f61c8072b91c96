/*
 * Holds Compose state for the account's alarm station and monitoring station and fills it from the
 * account server. At construction, initStations reads both station ids from the stored session and
 * calls loadAccountInfo for each id that is present. loadAccountInfo waits for a token, requests a
 * fixed set of fields and turns a usable response into display info. The monitoring state first
 * shows a placeholder built from the stored name, which the server result later replaces. Every
 * request is added to one CompositeDisposable, which onCleared disposes.
 */
package brivator

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.asImageBitmap
import app.auth.AlarmStationNames
import app.auth.AuthorizedUser
import app.auth.SessionStore
import app.common.AccountPanel
import app.network3.RestApiServerConnectivityManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.BaseViewModel
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response

class AlarmStationViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Stays null when the session has no monitoring station id; otherwise it holds the placeholder
     * first and then the server result.
     */
    private val monitoringStation = mutableStateOf<AlarmStationDisplayInfo?>(null)
    private val alarmStation = mutableStateOf<AlarmStationDisplayInfo?>(null)
    /**
     * Passed to every request so that onCleared can dispose of any requests still pending.
     */
    private val disposables = CompositeDisposable()

    init {
        // Loading starts as soon as the view model exists; calling initStations again sends fresh
        // requests and writes the same two states.
        initStations()
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Returns the backing state object itself, so a composable that reads its value recomposes
     * when a response arrives.
     */
    fun getAlarmStationInfo(): MutableState<AlarmStationDisplayInfo?> = alarmStation
    fun getMonitoringStationInfo(): MutableState<AlarmStationDisplayInfo?> = monitoringStation

    fun getAccountPanelData(): AccountPanelData? = SessionStore.getSession(context)?.accountPanelData
    fun setAccountPanelData(panelData: AccountPanelData) {
        // The session is cleared and then saved with only the new panel, wrapped in AccountPanel,
        // rather than merged into the old session.
        SessionStore.clearSession(context)
        SessionStore.saveSession(context, AccountPanel(panelData))
    }

    private fun loadAccountInfo(
        id: Long,
        onLoaded: (AlarmStationDisplayInfo) -> Unit,
        onError: () -> Unit
    ) {
        // The request is built inside requireToken's callback, so nothing is sent until a token is
        // supplied.
        AuthorizedUser.requireToken { token ->
            val fields = setOf("id", "name", "role", "logo", "system_phone").joinToString(",")
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { it.getAlarmStation(token, id, fields) },
                { response: Response<RestResponse<AlarmStation>> ->
                    if (response.isSuccessful) {
                        val body = response.body()
                        // A null body or one flagged isAnyError goes to onError; a clean body
                        // whose result is null calls neither callback.
                        if (body != null && !body.isAnyError) {
                            // A missing role defaults to MIXED_COMPANY. The logo is decoded twice,
                            // once as an ImageBitmap for Compose and once as a BitmapDrawable for
                            // views, and both stay null when there is no logo.
                            body.result?.let { stationDto ->
                                onLoaded(
                                    AlarmStationDisplayInfo(
                                        id = id,
                                        name = AlarmStationNames.getLocalizedName(
                                            context,
                                            stationDto
                                        ),
                                        role = stationDto.companyRole ?: CompanyRole.MIXED_COMPANY,
                                        systemPhone = stationDto.systemPhone,
                                        logo = stationDto.logo?.decodeLogo()
                                            ?.let { it.asImageBitmap() },
                                        logoAsDrawable = stationDto.logo?.decodeLogo()
                                            ?.let { BitmapDrawable(context.resources, it) }
                                    )
                                )
                            }
                        } else {
                            onError()
                        }
                    }
                },
                onError
            )
        }
    }

    fun initStations() {
        // With no stored session both ids are null, so nothing loads and both states stay null.
        val alarmId = getAccountPanelData()?.alarmStationId
        val monitoringId = getAccountPanelData()?.monitoringAlarmStationId
        // The error callback is empty, so a failed load leaves alarmStation unchanged.
        alarmId?.let {
            loadAccountInfo(
                id = it,
                onLoaded = { info -> alarmStation.value = info },
                onError = { }
            )
        }
        // A null or blank stored name, such as "  ", becomes "". The role is set to
        // MONITORING_COMPANY until the server answers.
        monitoringId?.let {
            // Show the stored name until the server response arrives
            monitoringStation.value = AlarmStationDisplayInfo(
                id = it,
                name = getAccountPanelData()?.monitoringAlarmStationName.let { stationName ->
                    if (stationName.isNullOrBlank()) {
                        ""
                    } else {
                        stationName
                    }
                },
                role = CompanyRole.MONITORING_COMPANY
            )

            // On success the server info replaces the placeholder completely; on failure the
            // placeholder stays.
            loadAccountInfo(it, onLoaded = { info -> monitoringStation.value = info }, onError = { })
        }
    }
}
