/*
 * Lets the user switch the panel's indication mode with two radio buttons and sends a change to
 * the panel over the web socket. The panel given to newInstance chooses the checked button. Save
 * compares the selection with it and calls applyPanelSettings only if they differ. That call shows
 * the process window, replaces the disposable set, starts two watchers and then sends the command.
 * A failed or silent response stream leads to the fail window with a retry, and a lab emission
 * with a changed indication type leads to the success window.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.extender.EntityLabs as Labs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.status.DeviceStatus.SirenMode
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditFieldBinding2 as DialogEditPanelIndicationBinding
import org.dorbezo.mss.model.PanelSettings

class IndicationDialog : BaseDialogFragment(R.layout.dialog_edit_panel_indication) {
    private val binding by viewBinding(DialogEditPanelIndicationBinding::bind)
    private lateinit var panel: PanelSettings
    /**
     * A new set is made on each send because a disposed CompositeDisposable disposes anything
     * added later. Each watcher disposes it on its outcome, which also ends the other watcher.
     */
    private var disposables = CompositeDisposable()

    companion object {
        // panel is lateinit and set only here, so the dialog must be built through this method
        // before its view is created.
        fun newInstance(panel: PanelSettings): IndicationDialog {
            val fragment = IndicationDialog()
            fragment.panel = panel
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateCheckedState()
        bindListeners()
    }

    private fun updateCheckedState() {
        // Off checks the first button, and any other mode checks the second.
        if (panel.indicationMode == SirenMode.Off)
            binding.editButton0.isChecked = true
        else
            binding.editButton1.isChecked = true
    }

    private fun saveIndicationMode() {
        // Only Off or Inner can result. A panel opened in some other mode is sent Inner if Save is
        // pressed with the second button still checked.
        val selectedMode = if (binding.editButton0.isChecked) SirenMode.Off else SirenMode.Inner
        if (selectedMode != panel.indicationMode) {
            // The sent PanelSettings has only indicationType set, taken from the mode's value.
            applyPanelSettings(
                PanelSettings(
                    indicationType = selectedMode.value
                )
            )
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        saveIndicationMode()
    }

    private fun bindListeners() {
        binding.editFieldClose.setOnClickListener(::onCloseClick)
        binding.cancel.setOnClickListener(::onCancelClick)
        binding.action?.setOnClickListener(::onSaveClick)
    }

    /**
     * Every failure path goes through here, so the retry handed to changeToFailWindow resends the
     * same settings. errorText carries the server's message when there is one.
     */
    private fun runWithRetry(block: () -> Unit, errorText: String? = null) {
        changeToFailWindow(block, errorText)
    }

    private fun subscribePanelUpdates(panelSettings: PanelSettings) {
        // Any response restarts the 20-second timer. A timeout is handled like a failed response,
        // but without server text.
        val wsDisposable = WebSocketSubscriptions.panelSettingsUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    activity?.runOnUiThread {
                        // If the fragment has no activity, no fail window is shown.
                        runWithRetry({ applyPanelSettings(panelSettings) })
                    }
                },
                onNext = {
                    if (it.failed()) {
                        // Disposing here also stops the lab watcher, so a later lab emission
                        // cannot show the success window over the failure.
                        disposables.dispose()
                        runWithRetry({ applyPanelSettings(panelSettings) }, it.getLocalizedErrorDescription(requireContext()))
                    }
                }
            )
        disposables.add(wsDisposable)
    }

    private fun subscribeIndicationChanges(panelSettings: PanelSettings) {
        // Success is judged from the lab's selection stream rather than the response: the first
        // emission whose indication type differs from the opened panel's ends the wait.
        val panelDisposable = Labs.panelSettingsLab.selectionSubject
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            // Passes once the indication type differs from the one the dialog was opened with
            .filter { it.indicationType != panel.indicationType }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { runWithRetry({ applyPanelSettings(panelSettings) }) },
                onNext = {
                    disposables.dispose()
                    changeToSuccessWindow()
                }
            )
        disposables.add(panelDisposable)
    }

    private fun applyPanelSettings(panelSettings: PanelSettings) {
        changeToProcessWindow()
        // Dropping the previous send's watchers first keeps a retry from leaving two timeouts
        // running.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Subscribing before sending lets the watchers receive responses that follow the command.
        subscribePanelUpdates(panelSettings)
        subscribeIndicationChanges(panelSettings)

        WebSocketCommandBuilder.updateEntity(panelSettings)
            .let { WebSocketManager.sendCommand(it) }
    }

    override fun onDestroyView() {
        // Stops the watchers and their timeouts once the view is gone, because their callbacks use
        // the binding, the context and the dialog windows.
        disposables.dispose()
        super.onDestroyView()
    }
}
