/*
 * Keeps the panel time zone list and sends settings updates over the WebSocket. On creation it
 * reads the raw timezones JSON into a set ordered by zone ID, and pairs each ID with its current
 * GMT offset label. An update must pass the offline and armed checks first. It then waits for one
 * reply on panelSettingsUpdates, which runs onSuccess or onFail on the main thread.
 */
package app.panel.settings

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.auth.DeviceStateGuard
import app.auth.JsonUtil
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.WebSocketResponse
import org.json.JSONObject
import java.util.Comparator
import java.util.SortedSet
import java.util.TreeSet
import java.util.concurrent.TimeUnit

class PanelSettingsViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context
        get() = getApplication()

    /**
     * The comparator looks only at the zone ID, so an ID that appears under several JSON keys is
     * kept once.
     */
    val timeZones: SortedSet<Pair<String, String>> = TreeSet<Pair<String, String>>(TimeZoneComparator)
    private val disposables = CompositeDisposable()

    init {
        loadTimeZones(context)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    private fun loadTimeZones(context: Context) {
        timeZones.clear()
        // The JSON maps each key to an array of zone IDs. Only the IDs are stored; the keys
        // themselves are dropped.
        val timeZonesJson = JSONObject(JsonUtil.readRawResource(context, R.raw.timezones))
        timeZonesJson.keys().forEach {
            val timeZoneIDs = timeZonesJson.getJSONArray(it)
            for (i: Int in 0 until timeZoneIDs.length()) {
                val timeZoneID = timeZoneIDs.getString(i)
                timeZones.add(timeZoneID to formatGmtOffset(timeZoneID))
            }
        }
    }

    private fun guardAndRun(onAllowed: () -> Unit, onFail: (message: String?) -> Unit) {
        when {
            // Offline is checked before armed, so an offline panel shows the offline message even
            // when a group is armed.
            DeviceStateGuard.isOffline -> onFail(context.getString(R.string.feature_panel_error_offline_or_armed_offline_comment))
            DeviceStateGuard.isAnyGroupArmed -> onFail(context.getString(R.string.feature_panel_error_comment_disarm_panel))
            else -> onAllowed()
        }
    }

    fun updatePanelSettings(
        updateData: PanelSettings,
        onSuccess: () -> Unit,
        onFail: (message: String?) -> Unit
    ) = guardAndRun(
        onAllowed = {
            //1. listen for the response
            sendUpdateRequest(onSuccess, onFail)
            //2. send the command
            val commandString = WebSocketCommandBuilder.updateEntity(updateData)
            WebSocketManager.sendCommand(commandString)
        },
        onFail = onFail)

    private fun sendUpdateRequest(
        onSuccess: () -> Unit,
        onFail: (message: String?) -> Unit
    ) {
        // Only the first reply counts. If none arrives within 20 seconds, or the stream errors,
        // onFail receives null instead of a message.
        val subscription = SubscriptionRegistry.panelSettingsUpdates
            .timeout(20, TimeUnit.SECONDS)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { onFail(null) },
                onNext = { response: WebSocketResponse ->
                    when {
                        response.failed() -> onFail(response.getLocalizedErrorDescription(context))
                        else -> onSuccess()
                    }
                }
            )
        // Kept so onCleared can dispose it, which drops the callbacks once the ViewModel is gone.
        disposables.add(subscription)
    }


    object TimeZoneComparator : Comparator<Pair<String, String>> {
        override fun compare(a: Pair<String, String>, b: Pair<String, String>): Int {
            return a.first.compareTo(b.first)
        }
    }
}
