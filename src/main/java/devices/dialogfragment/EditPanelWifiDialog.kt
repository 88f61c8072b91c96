/*
 * Lets the user switch the panel's Wi-Fi access point setting on or off, edit its name and
 * password, and send the change over the web socket. The views are filled from the settings and
 * optional name given to newInstance. The guarded action button calls submit, which builds a
 * partial settings object, checks it, and hands it to updatePanel. updatePanel sends the command
 * while two 20-second watchers race: one on the selected panel settings and one on failed update
 * replies. Whichever emits first disposes both and shows a success or fail window, and the fail
 * window repeats the same update.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.DeviceStateGuard
import app.auth.viewBinding
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import app.extender.EntityLabs
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import org.dorbezo.mss.R
import app.binding.AccessPointSettingsBinding as DialogEditPanelWifiBinding
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.WebSocketResponse
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers

class EditPanelWifiDialog : BaseDialogFragment(R.layout.dialog_edit_panel_wifi) {
    /**
     * Set only through newInstance; it is lateinit, so the view setup throws if the dialog is
     * shown without it.
     */
    lateinit var panelSettings: PanelSettings
    /**
     * Takes precedence over the stored name when the name field is filled, and keeps the switch on
     * even when no name is stored.
     */
    var initialWifiName: String? = null

    /**
     * A new CompositeDisposable replaces this one on every attempt, because a disposed one would
     * dispose anything added to it later.
     */
    var disposables: CompositeDisposable = CompositeDisposable()
        private set
    private val binding by viewBinding(DialogEditPanelWifiBinding::bind)

    private fun showWifiName() {
        val wifiName = initialWifiName ?: panelSettings.communication?.wifiName
        binding.etlName.setText(wifiName)
    }

    private fun setupViews() {
        // The switch shows enabled if a name is stored, or if none is stored but a non-blank
        // initial name was passed.
        if (!panelSettings.communication?.wifiName.isNullOrBlank()) {
            binding.rbEnabled.isChecked = true
            binding.clWiFiAccessPointSettings.visibility = View.VISIBLE
        } else {
            if (initialWifiName.isNullOrBlank()) {
                binding.rbDisabled.isChecked = true
                binding.clWiFiAccessPointSettings.visibility = View.GONE
            } else {
                binding.rbEnabled.isChecked = true
                binding.clWiFiAccessPointSettings.visibility = View.VISIBLE
            }
        }
        // Only the look of the button follows the confirmation checkbox; the click still runs, and
        // canSubmit rejects it while the box is unchecked.
        binding.btnEditFieldAction.alpha = 0.5f
        binding.rgWiFiSwitch.setOnCheckedChangeListener { _, checkedId ->
            binding.clWiFiAccessPointSettings.visibility =
                if (checkedId == binding.rbDisabled.id) View.GONE else View.VISIBLE
        }
        binding.ivClose.setOnClickListener { dismiss() }
        binding.btnScanWiFiPoints.setOnClickListener {
            DialogHelper.showDialogFragment(WifiPointsDialogFragment(), activity?.supportFragmentManager)
            dismiss()
        }
        binding.btnEditFieldAction.setOnClickListener {
            DeviceStateGuard.guardFragmentArmedAndOnline(this) { submit() }
        }
        binding.btnEditFieldCancel.setOnClickListener { dismiss() }
        binding.chkbxConfirmation.setOnCheckedChangeListener { _, it ->
            binding.btnEditFieldAction.alpha = if (it) 1f else 0.5f
        }
    }

    private fun submit() {
        val b = buildPanelSettings()
        if (canSubmit(b)) {
            updatePanel(b)
        }
    }

    private fun showErrorAndRetry(
        retryFunc: () -> Unit,
        message: String? = null
    ) {
        activity?.runOnUiThread {
            changeToFailWindow(onRepeatAction = retryFunc,
                hint = message
            )
        }
    }

    private fun updatePanel(b: PanelSettings) {
        changeToProcessWindow()
        // Ends the previous attempt's watchers so a retry does not leave them still running.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Counts as confirmed when the selected settings carry the expected name: the sent name,
        // or the stored one when the name was left out as unchanged. If the name was left out, a
        // password must also be present. Example: stored "Home", user keeps "Home" with a new
        // password; b has a null name, so the expected name is "Home" and a non-null password is
        // required.
        val updatedPanel: Observable<PanelSettings> = EntityLabs.panelSettingsLab.selectionSubject
            .timeout(20L, TimeUnit.SECONDS)
            .observeOn(IoSchedulers.io())
            .filter { changedPanelSettings ->
                ((b.communication?.wifiName ?: panelSettings.communication?.wifiName) == changedPanelSettings.communication?.wifiName)
                        && (b.communication?.wifiName != null || changedPanelSettings.communication?.wifiPassword != null)
            }
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(updatedPanel.subscribeBy(onError = {
            disposables.dispose()
            showErrorAndRetry({ updatePanel(b) })
        }, onNext = {
            disposables.dispose()
            changeToSuccessWindow()
        }))

        // Only failed replies get through; timing out or failing shows the fail window with retry.
        disposables.add(
            SubscriptionRegistry.panelSettingsUpdates
                .timeout(20L, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .filter(FailedReplyFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    disposables.dispose()
                    showErrorAndRetry({ updatePanel(b) })
                }, onNext = { reply: WebSocketResponse ->
                    disposables.dispose()
                    if (reply.error == "324") {
                        changeToSuccessWindow()
                    } else {
                        showErrorAndRetry(
                            { updatePanel(b) },
                            reply.getLocalizedErrorDescription(requireContext())
                        )
                    }
                })
        )

        // Both watchers subscribe before the command goes out, so an early reply or settings
        // change is not missed.
        val request = WebSocketCommandBuilder.updateEntity(b)
        WebSocketManager.sendCommand(request)
    }

    private fun buildPanelSettings(): PanelSettings {
        // Turning the switch off sends empty strings, not null, so canSubmit still accepts the
        // request.
        val wifiName =
            if (binding.rbDisabled.isChecked) "" else binding.etlName.text?.toString()
        val wifiPassword =
            if (binding.rbDisabled.isChecked) "" else binding.etlEditPassword.text?.toString()

        var b = PanelSettings(
            communication = PanelSettings.Communication(wifiName = wifiName, wifiPassword = wifiPassword)
        )

        // Example: stored "Home", field "Home", password "x" gives name null and password "x". If
        // the switch is off and the stored name is already empty, the name is null but the empty
        // password still gets through canSubmit.
        val isWifiNameUnchanged = wifiName != null && wifiName == panelSettings.communication?.wifiName
        if (isWifiNameUnchanged) {
            // an unchanged name is not sent again
            val communication = b.communication?.copy(wifiName = null)
            b = b.copy(communication = communication)
        }
        return b
    }

    private fun canSubmit(b: PanelSettings): Boolean {
        return (b.communication?.wifiName != null || b.communication?.wifiPassword != null) && binding.chkbxConfirmation.isChecked
    }


    override fun onDestroyView() {
        // Disposed before the view goes away, so late callbacks do not reach the released binding.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        showWifiName()
        setupViews()
    }

    companion object {
        fun newInstance(panelSettings: PanelSettings, wifiName: String? = null): EditPanelWifiDialog {
            return EditPanelWifiDialog().also {
                it.panelSettings = panelSettings
                it.initialWifiName = wifiName
            }
        }
    }

    private object FailedReplyFilter : Predicate<WebSocketResponse> {
        override fun test(serverReply: WebSocketResponse): Boolean {
            return serverReply.failed()
        }
    }
}
