/*
 * Drives adding a panel identified by its hex MAC address. Construction loads the country list
 * from the account server and the bundled time-zone table. checkPanelOwnership asks the server
 * whether the panel already has an owner: an owned panel sets uiState to PanelOwned, while a panel
 * with no owner or a failed request leads to startPanelBind. startPanelBind listens for one bind
 * reply, sends the bind command over the WebSocket once DNS has been refreshed, and turns the
 * reply into Success or PanelError. All Rx subscriptions go into one CompositeDisposable, which
 * onCleared disposes.
 */
package ixrevia

import android.app.Application
import android.content.Context

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.auth.AuthorizedUser
import app.auth.DeviceType
import app.auth.JsonUtil

import app.devices.FoundPanelItem

import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager

import app.network.CountryRequests
import app.network.DnsLookup

import app.network3.RestApiServerConnectivityManager

import app.panel.settings.formatGmtOffset

import brivator.CountryItem

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import org.dorbezo.mss.R

import org.json.JSONObject

import java.util.concurrent.TimeUnit

class PanelAddViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Collects the account-server requests and the bind-reply listener so that onCleared can
     * cancel them together.
     */
    private val disposables = CompositeDisposable()

    val macAddress = mutableStateOf("")
    val selectedCountry = mutableStateOf<CountryItem?>(null)
    val selectedTimeZone = mutableStateOf<TimeZoneData?>(null)
    /**
     * Stays null until the country request succeeds, so observers can tell "not loaded" apart from
     * an empty list.
     */
    val countries = mutableStateOf<List<CountryItem>?>(null)
    /**
     * A plain list rather than Compose state, filled by loadTimeZones from init, so later changes
     * are not observed by the UI.
     */
    val timeZones = mutableListOf<TimeZoneData>()

    val successEvent = MutableLiveData<Boolean>()
    val errorEvent = MutableLiveData<Boolean>()

    val isRegistering = mutableStateOf(false)
    val pendingPanels = mutableStateListOf<FoundPanelItem>()

    val uiState = mutableStateOf<PanelAddState>(PanelAddState.Idle)

    /** Emits true once the panel bind reply has succeeded. */
    private val _bindRequestFlow = MutableSharedFlow<Boolean>()
    val bindRequestFlow: SharedFlow<Boolean> = _bindRequestFlow.asSharedFlow()

    private val notificationSender = DnsLookup()

    val appContext: Context
        get() = getApplication<Application>()

    /**
     * The null context means a failed country load reports null instead of a localized message,
     * and the empty lambda discards that failure.
     */
    init {
        loadCountries(null) {}
        loadTimeZones()
    }

    private fun loadTimeZones() {
        timeZones.clear()
        // The JSON maps each key, which is stored as the country code, to an array of zone names,
        // and each name becomes one TimeZoneData with its formatted GMT offset.
        val response = JsonUtil.readRawResource(appContext, R.raw.timezones)
        val json = JSONObject(response)
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val zones = json.getJSONArray(key)
            for (i in 0 until zones.length()) {
                val zone = zones.getString(i)
                val gmt = formatGmtOffset(zone)
                timeZones += TimeZoneData(zone, gmt, key)
            }
        }
        // Sorting by name gives a stable order that does not depend on the order in which the JSON
        // keys are iterated.
        if (timeZones.size > 1) {
            timeZones.sortWith { o1, o2 -> compareValues(o1.name, o2.name) }
        }
    }

    // The MAC address prefix identifies the panel model.
    fun getPanelType(): DeviceType {
        // Uppercasing lets lowercase input match, so "0008b7aabbcc" gives UProxMPX, and any
        // unrecognized prefix falls through to UProxMPXG.
        val addr = macAddress.value.uppercase()
        return when {
            addr.startsWith("00089B") -> DeviceType.UProxMP
            addr.startsWith("0008B7") -> DeviceType.UProxMPX
            addr.startsWith("0008B3") -> DeviceType.UProxMPXG
            else -> DeviceType.UProxMPXG
        }
    }

    /**
     * onFail gets a localized server error only when a context is given and the body reports an
     * error; HTTP failures, transport failures and the no-context case all pass null.
     */
    fun loadCountries(context: Context?, onFail: (String?) -> Unit) {
        AuthorizedUser.requireToken { oauthToken ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                request = { api ->
                    api.getCountries(
                        oauthToken, "", CountryRequests.fields
                    )
                },
                onSuccess = { response ->
                    if (response.isSuccessful) {
                        val countriesResp = response.body()
                        if (countriesResp != null && !countriesResp.isAnyError) {
                            // Only the country codes are kept, and the code relies on result being
                            // present whenever isAnyError is false.
                            countries.value = countriesResp.result!!.map { CountryItem(it.code) }
                            return@connectToAccountServer
                        } else if (context != null) {
                            onFail.invoke(countriesResp?.error?.getLocalizedDescription(context))
                            return@connectToAccountServer
                        }
                    }
                    onFail.invoke(null)
                },
                onFail = { onFail.invoke(null) }
            )
        }
    }

    /**
     * Neither a network failure nor an empty ownership result stops the flow; both go on to
     * binding.
     */
    fun checkPanelOwnership(context: Context) {
        AuthorizedUser.requireToken { oauthToken ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                request = { api -> api.getPanelOwnership(oauthToken, macAddressLong) },
                onSuccess = { response ->
                    val info = response.body()?.result
                    if (info != null && info.isOwnerPresent()) {
                        uiState.value = PanelAddState.PanelOwned(info)
                    } else {
                        startPanelBind(context)
                    }
                },
                onFail = {
                    startPanelBind(context)
                }
            )
        }
    }

    private val macAddressLong: Long
        get() = try {
            // Reads the address as base 16, so "00089B000001" becomes 0x00089B000001, and input
            // that is not valid hex or is too long becomes 0L.
            macAddress.value.toLong(16)
        } catch (e: Exception) {
            0L
        }

    fun completeRegistration() {
        pendingPanels.clear()
        // Observers react to true; resetSuccess later sets it back to false so the event is not
        // handled twice.
        successEvent.setValue(true)
    }

    fun openPanelSetup() {
        val cmd = WebSocketCommandBuilder.instance.bindPanelDismiss(macAddressLong)
        val wsm = WebSocketManager.instance
        // The dismiss command is sent only while the socket is connected, but the state returns to
        // Idle either way.
        if (wsm.isConnected) {
            wsm.sendCommand(cmd)
        }
        uiState.value = PanelAddState.Idle
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels pending account requests and any bind-reply listener that is still waiting.
        disposables.dispose()
    }

    fun resetSuccess() {
        successEvent.setValue(false)
    }

    fun signalAlreadyOwned() {
        errorEvent.setValue(true)
    }

    var ownershipChecked = false

    private fun startPanelBind(context: Context) {
        uiState.value = PanelAddState.Loading
        // The listener is attached before the command is sent so a fast reply is not missed;
        // 900000 ms is 15 minutes, after which silence reaches onError as PanelError(null), and
        // take(1) ends the subscription after the first reply.
        val replies = SubscriptionRegistry.bindPanelResponses
            .timeout(900000L, TimeUnit.MILLISECONDS)
            .take(1L)
            .observeOn(AndroidSchedulers.mainThread())

        val s = replies.subscribeBy(onError = {
            uiState.value = PanelAddState.PanelError(null)
        }, onNext = {
            if (!it.failed()) {
                uiState.value = PanelAddState.Success
                viewModelScope.launch { _bindRequestFlow.emit(true) }
            } else {
                // Error code "7" gets its own string resource, and every other failure uses the
                // reply's localized description.
                val desc = if (it.error == "7") { context.getString(R.string.feature_error_code_210)
                } else {
                    it.getLocalizedErrorDescription(context)
                }
                uiState.value = PanelAddState.PanelError(desc)
            }
        })
        disposables.add(s)

        val command = WebSocketCommandBuilder.instance.bindPanel(
            macAddressLong, selectedCountry.value?.countryCode.toString(), selectedTimeZone.value?.name
        )

        // The bind command is sent once the panel's DNS name has been refreshed.
        notificationSender.refreshDnsName(macAddressLong, {
            WebSocketManager.instance.sendCommand(command)
        })
    }
}
