/*
 * Shows a panel's alarm auto-cancel timeout as a set of checkable options and, on save, sends the
 * chosen value as an entity update over the WebSocket. When the view is created, the options are
 * filled from `panel` and the buttons are wired. Saving calls `applySettings`, which shows the
 * process window, replaces `disposables`, subscribes to two streams and then sends the command.
 * The dialog succeeds when the lab's stored settings report a different timeout, and fails on a 20
 * second silence or a rejected command; the fail window's retry runs `applySettings` again with
 * the same settings.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import app.binding.EditOperationModeTimerBinding as DialogEditPanelAlarmAutoCancelBinding
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.WebSocketResponse
import java.util.concurrent.TimeUnit

class PanelAlarmAutoCancelDialog : BaseDialogFragment(R.layout.dialog_edit_panel_alarm_auto_cancel) {

    private val binding by viewBinding(DialogEditPanelAlarmAutoCancelBinding::bind)
    /**
     * This is a `var` because `applySettings` disposes it and installs a new one, since RxJava
     * disposes anything added to an already disposed `CompositeDisposable` at once.
     */
    private var disposables = CompositeDisposable()
    /**
     * This is set only by `newInstance`, so reading it in a dialog built any other way throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var panel: PanelSettings

    companion object {
        fun newInstance(panel: PanelSettings): PanelAlarmAutoCancelDialog {
            val fragment = PanelAlarmAutoCancelDialog()
            fragment.panel = panel
            return fragment
        }
    }

    override fun onDestroyView() {
        // Disposing here is final; a new attempt is possible only through `applySettings`, which
        // makes a fresh container.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onStop() {
        // `clear` cancels pending waits but leaves the container usable.
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        populateTimeoutOptions()
        bindClickListeners()
    }

    private fun populateTimeoutOptions() {
        with(binding) {
            // Any value outside the five listed ones, or null, checks `disabled`; for example a
            // stored 45 shows as disabled.
            when (panel.alarmAutoCancelTimeout) {
                0 -> disabled.isChecked = true
                10 -> seconds10.isChecked = true
                30 -> seconds30.isChecked = true
                60 -> minute1.isChecked = true
                180 -> minutes3.isChecked = true
                else -> disabled.isChecked = true
            }
        }
    }

    private fun saveSettingsFromUi() {
        // The first checked option in this order wins, and if none is checked the value is 0.
        val newValue = with(binding) {
            when {
                disabled.isChecked -> 0
                seconds10.isChecked -> 10
                seconds30.isChecked -> 30
                minute1.isChecked -> 60
                minutes3.isChecked -> 180
                else -> 0
            }
        }
        val originalValue = panel.alarmAutoCancelTimeout
        // Only send an update when the selected timeout actually differs
        if (originalValue == null || newValue != originalValue) {
            // The timeout is the only field passed to the update. For example, stored 30 and
            // chosen 60 sends 60, while chosen 30 sends nothing and leaves the dialog open.
            applySettings(
                PanelSettings(
                    alarmAutoCancelTimeout = newValue
                )
            )
        }
    }

    private fun bindClickListeners() {
        with(binding) {
            close.setOnClickListener(::onCloseClicked)
            // `action` is nullable in the binding, so no save handler is attached when it is
            // absent.
            action?.setOnClickListener(::onSaveClicked)
            cancel.setOnClickListener(::onCancelClicked)
        }
    }

    private fun applySettings(newPanel: PanelSettings) {
        changeToProcessWindow()
        // This cancels subscriptions left from an earlier attempt, so a retry does not react to
        // old streams.
        disposables.dispose()
        disposables = CompositeDisposable()
        // Subscribing before sending keeps a fast response from being missed.
        subscribeToPanelUpdates(newPanel)
        subscribeToTimeoutChanges(newPanel)

        val command = WebSocketCommandBuilder.instance.updateEntity(newPanel)
        WebSocketManager.instance.sendCommand(command)
    }

    // Succeeds once the stored panel settings report a timeout different from the one shown
    private fun subscribeToTimeoutChanges(newPanel: PanelSettings) {
        // The filter compares against the timeout shown at open, not `newValue`. The 20 second
        // timeout restarts after each emission.
        disposables.add(
            EntityLabs.panelSettingsLab.selectionSubject
                .subscribeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .filter { it.alarmAutoCancelTimeout != panel.alarmAutoCancelTimeout }
                .observeOn(AppSchedulers.mainThread())
                .subscribeBy(
                    onError = { _: Throwable -> showErrorMessage({ applySettings(newPanel) }) },
                    onNext = {
                        disposables.dispose()
                        changeToSuccessWindow()
                    }
                )
        )
    }

    // Fails the dialog on timeout or when the server rejects the command
    private fun subscribeToPanelUpdates(newPanel: PanelSettings) {
        // Responses that did not fail are ignored, but each one restarts the 20 second timer.
        disposables.add(
            SubscriptionRegistry.panelSettingsUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .subscribeBy(
                    onError = { _: Throwable ->
                        disposables.dispose()
                        activity?.runOnUiThread {
                            showErrorMessage({ applySettings(newPanel) })
                        }
                    },
                    onNext = { event: WebSocketResponse ->
                        if (event.failed()) {
                            disposables.dispose()
                            // `requireContext` throws if the fragment is no longer attached.
                            val errorMessage = event.getLocalizedErrorDescription(requireContext())
                            showErrorMessage({ applySettings(newPanel) }, errorMessage)
                        }
                    }
                )
        )
    }

    private fun showErrorMessage(
        callback: () -> Unit,
        message: String? = null
    ) {
        // Timeout errors pass no message, so `message` stays null for them.
        changeToFailWindow(callback, message)
    }

    private fun onCloseClicked(view: View) {
        // Closing sends nothing, and any pending waits are cancelled by `onStop` and
        // `onDestroyView`.
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onSaveClicked(view: View) {
        saveSettingsFromUi()
    }
}
