/*
 * Lets the user choose whether radio jam detection is disabled and sends that choice to the panel
 * over the web socket. The current state is kept in the fragment arguments as an enum name. It
 * chooses the initial radio button and is compared with the selection on Apply. sendTrackSettings
 * shows the process window, starts fresh watchers on the response stream and the panel settings
 * lab, then sends the command. A failed or timed-out response leads to the fail window with a
 * retry, and a lab emission carrying the sent value leads to the success window.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.extender.EntityLabs as Labs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditFieldBinding2 as DialogEditTrackTamperBinding
import org.dorbezo.mss.model.DisableTrackJamDetectionState
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.PanelSettings

class TrackTamperDialog : BaseDialogFragment(R.layout.dialog_edit_track_tamper) {
    private val binding by viewBinding(DialogEditTrackTamperBinding::bind)
    /** Kept in the arguments, so a dialog recreated by the system shows the same state. */
    private val currentTrackState: DisableTrackJamDetectionState
        get() = DisableTrackJamDetectionState.valueOf(requireArguments().getString("state")!!)
    /**
     * A new set is made on every send. dispose inside a watcher ends both watchers of that send,
     * while clear in onPause leaves the set open for more.
     */
    private var disposables = CompositeDisposable()
    /**
     * Set on each send. onResume uses it to restart the watchers for the last settings sent.
     */
    private var pendingSettings: Entity? = null

    companion object {
        fun newInstance(currentTrackState: DisableTrackJamDetectionState): TrackTamperDialog {
            val fragment = TrackTamperDialog()
            // Stores the enum name, which currentTrackState turns back with valueOf. If the key is
            // absent, the !! in that getter throws.
            fragment.arguments = Bundle().apply { putString("state", currentTrackState.name) }
            return fragment
        }
    }

    /**
     * The dialog must be created through newInstance, which puts currentTrackState, read here, in
     * the arguments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        bindListeners()
    }

    private fun updateRadioSelection() {
        // The when has no else, so as an expression it compiles only because Yes and No are the
        // enum's only states.
        val radioButton = when (currentTrackState) {
            DisableTrackJamDetectionState.Yes -> binding.editButton0
            DisableTrackJamDetectionState.No -> binding.editButton1
        }
        radioButton.isChecked = true
    }

    private fun getSelectedTrackValue(): Int {
        // Any checked id other than the two buttons, including none checked, falls back to No's
        // value.
        return when (binding.edit.checkedRadioButtonId) {
            binding.editButton0.id -> DisableTrackJamDetectionState.Yes.value
            binding.editButton1.id -> DisableTrackJamDetectionState.No.value
            else -> DisableTrackJamDetectionState.No.value
        }
    }

    private fun bindViews() {
        binding.editFieldTitle.setText(R.string.feature_special_settings_disable_radio_jam_detection)
        binding.info.setText(R.string.feature_info_special_settings_disable_radio_jam_detection)
        // The labels come from the enum descriptions, so each button shows the state its id maps
        // to in getSelectedTrackValue.
        binding.editButton0.setText(DisableTrackJamDetectionState.Yes.description)
        binding.editButton1.setText(DisableTrackJamDetectionState.No.description)
        updateRadioSelection()
    }

    private fun saveIfChanged() {
        val selectedValue = getSelectedTrackValue()
        // For example, a dialog opened as Yes with the first button still checked gives equal
        // values and sends nothing, while checking the second sends No's value.
        if (currentTrackState.value != selectedValue) {
            val panelSettings = PanelSettings(
                radioJamDetectionDisabled = getSelectedTrackValue()
            )

            sendTrackSettings(panelSettings)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onApplyClick(view: View) {
        saveIfChanged()
    }

    private fun bindListeners() {
        binding.editFieldClose.setOnClickListener(::onCloseClick)
        binding.cancel.setOnClickListener(::onCancelClick)
        binding.action?.setOnClickListener(::onApplyClick)
    }

    private fun runWithRetry(block: () -> Unit, errorText: String? = null) {
        changeToFailWindow(block, errorText)
    }

    private fun subscribeWebSocketResponses(panelSettings: Entity) {
        // Any response restarts the 20-second timer, but only failed ones pass the filter, so
        // successes do nothing here. A timeout is handled like a failure, but without server text.
        val wsDisposable = WebSocketSubscriptions.panelSettingsUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.failed() }
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    runWithRetry({ sendTrackSettings(panelSettings) })
                },
                onNext = {
                    disposables.dispose()
                    runWithRetry({ sendTrackSettings(panelSettings) }, it.getLocalizedErrorDescription(requireContext()))
                }
            )
        disposables.add(wsDisposable)
    }

    private fun subscribePanelSettings(panelSettings: Entity) {
        // Success is seen in the lab's selection stream: the first emitted settings whose jam
        // detection value equals the sent one end the wait. Twenty seconds without a lab emission
        // shows the fail window.
        val panelDisposable = Labs.panelSettingsLab.selectionSubject
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
            // Passes once the emitted panel settings carry the jam detection value that was sent
            .filter { localPanel ->
                localPanel.radioJamDetectionDisabled == (panelSettings as PanelSettings).radioJamDetectionDisabled
            }

            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { runWithRetry({ sendTrackSettings(panelSettings) }) },
                onNext = {
                    disposables.dispose()
                    changeToSuccessWindow()
                }
            )
        disposables.add(panelDisposable)
    }

    private fun sendTrackSettings(panelSettings: Entity) {
        changeToProcessWindow()
        // The previous send's watchers are dropped, so a retry replaces them rather than adding a
        // second timeout.
        disposables.dispose()
        disposables = CompositeDisposable()
        pendingSettings = panelSettings

        subscribeWebSocketResponses(panelSettings)
        subscribePanelSettings(panelSettings)

        // The command is built from the current radio selection rather than from panelSettings.
        // When sent from saveIfChanged, both come from getSelectedTrackValue.
        val saveSettings = PanelSettings(
            radioJamDetectionDisabled = getSelectedTrackValue()
        )
        WebSocketCommandBuilder.updateEntity(saveSettings)
            .let { WebSocketManager.sendCommand(it) }
    }

    override fun onDestroyView() {
        // Stops the watchers and their timeouts once the view is gone, because their callbacks use
        // the binding, the context and the dialog windows.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        // clear disposes the current watchers but, unlike dispose, keeps the set usable for the
        // ones onResume adds.
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restarts both watchers, each with a new 20-second timeout, for the last settings sent.
        // The command itself is not sent again.
        pendingSettings?.let { subscribeWebSocketResponses(it); subscribePanelSettings(it) }
    }
}
