/*
 * Lists the Wi-Fi access points the panel reports after a WebSocket scan, and passes the chosen
 * network on to the panel Wi-Fi edit dialog. onViewCreated starts loading: resetAndLoad empties
 * the adapter, and subscribeToScan listens for one reply and then sends the scan command. A reply
 * fills the list; a failure or timeout opens a confirm dialog that restarts loading through
 * showProgress. The lifecycle callbacks share the disposable and the scanPending flag, dropping
 * the subscription on pause and resubscribing on resume while a reply is outstanding.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.getActivityFragmentManager
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import app.ui.adapters.RemoteWifiAccessPointAdapter
import app.ui.adapters.WifiRemoteAccessPoint
import com.google.gson.Gson
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.WifiScanBinding as DialogWifiPointsBinding
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.WebSocketResponse

class WifiPointsDialogFragment : BaseDialogFragment(R.layout.dialog_wifi_points) {
    /**
     * Row clicks pass that row's SSID to showWifiDialog, which opens the edit dialog and closes
     * this one.
     */
    private val accessPointAdapter = RemoteWifiAccessPointAdapter { showWifiDialog(it) }
    /**
     * Replaced with a fresh instance on every scan, because a disposed CompositeDisposable would
     * dispose anything added to it later.
     */
    var disposable = CompositeDisposable()
        private set
    /**
     * True from sending a scan command until its reply or error arrives; onResume reads it to tell
     * whether a pause interrupted a scan.
     */
    private var scanPending = false

    private val binding by viewBinding(DialogWifiPointsBinding::bind)

    /**
     * Falls back to a default PanelSettings when none is stored.
     */
    private fun getSettings(): PanelSettings = EntityLabs.getPanelSettings() ?: PanelSettings()

    private fun showWifiDialog(ssid: String?) {
        val dialog = EditPanelWifiDialog.newInstance(getSettings(), ssid)
        DialogHelper.showDialogFragment(dialog, activity?.supportFragmentManager)
        dismiss()
    }

    private fun showAccessPoints(response: WebSocketResponse) {
        // The reply data is parsed as a JSON array, and a null parse result becomes an empty array
        // so the empty-state branch below runs.
        val apList = Gson().fromJson(response.data, Array<WifiRemoteAccessPoint>::class.java)
            ?: emptyArray()

        with(binding) {
            hint.text = getString(R.string.feature_wifi_network_search_header)

            activity?.runOnUiThread {
                accessPointAdapter.replaceAll(apList.toList())
                processingProgress.visibility = View.GONE
                hint2.visibility = View.GONE
                // With no access points, only the empty-state message stays visible.
                if (apList.isEmpty()) {
                    noAccessPoint.visibility = View.VISIBLE
                    hint.visibility = View.GONE
                }
            }
        }
    }

    private fun showProgress() = with(binding) {
        processingProgress.visibility = View.VISIBLE
        noAccessPoint.visibility = View.GONE
        resetAndLoad()
    }

    private fun resetAndLoad() {
        accessPointAdapter.clear()
        subscribeToScan()
    }

    // Waits for a single scan reply; errors and timeouts offer a retry
    private fun subscribeToScan() {
        // Drops any earlier scan subscription, so only one reply listener exists at a time.
        disposable.dispose()
        disposable = CompositeDisposable()
        scanPending = true
        // The listener is registered before the command is sent below, so the reply cannot arrive
        // before anything is subscribed.
        disposable.add(
            WebSocketSubscriptions.wifiScanResponses
                .take(1)
                .timeout(30, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        scanPending = false
                        this.disposable.dispose()
                        runOnActivity(::showProgress)
                    },
                    onNext = {
                        scanPending = false
                        this.disposable.dispose()
                        if (it.failed())
                            runOnActivity(::showProgress, it.getLocalizedErrorDescription(requireContext()))
                        else showAccessPoints(it)
                    }
                )
        )
        WebSocketManager.sendCommand(WebSocketCommandBuilder.scanWiFiAccessPoints())
    }

    /**
     * Shows a confirm dialog with an optional message; confirming runs action, which callers pass
     * as showProgress to retry the scan.
     */
    private fun runOnActivity(action: () -> Unit, message: String? = null) {
        activity?.runOnUiThread {
            DialogHelper.showConfirmDialog(action, getActivityFragmentManager(), null, message)
        }
    }

    override fun onDestroyView() {
        disposable.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        // clear rather than dispose keeps the container reusable but empty, so onResume sees size
        // 0 and resubscribes, sending the scan command again.
        disposable.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A scan still awaiting its reply lost its subscription on pause.
        if (scanPending && disposable.size() == 0) subscribeToScan()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            wifiList.adapter = accessPointAdapter
            setupListeners()
            resetAndLoad()
        }
    }

    private fun setupListeners() {
        binding.close.setOnClickListener {
            showWifiDialog(null)
            dismiss()
        }
    }

    companion object {
        const val SPACING_DP = 8
    }
}
