/*
 * Edits the APN name, user and password of a panel's cellular link, or switches it to dynamic APN,
 * for the SIM chosen in an optional SIM 1/SIM 2 toggle. The panel passed to newInstance supplies
 * the stored values, and populateApnFields loads the selected SIM's values into the radio buttons
 * and inputs. On save, collectPanelSettings builds a partial PanelSettings for that SIM,
 * shouldSavePanelSettings gates it, and savePanelSettings sends it over the WebSocket. Two
 * subscriptions then wait up to 20 seconds, one for a failed update and one for settings whose APN
 * fields equal the sent ones; both share one CompositeDisposable that is replaced on every send.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.view.isVisible
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.WebSocketCommandBuilder
import app.net.SubscriptionRegistry as WebSocketEvents
import app.net.WebSocketManager
import app.theme.AppTheme
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditFieldBinding7 as DialogEditPanelApnBinding
import org.dorbezo.mss.model.PanelSettings

class EditPanelApnDialogFragment : BaseDialogFragment(R.layout.dialog_edit_panel_apn) {

    companion object {
        /**
         * The panel is assigned directly on the new instance instead of through fragment
         * arguments, so it is set before onViewCreated reads it.
         */
        fun newInstance(panel: PanelSettings): EditPanelApnDialogFragment {
            return EditPanelApnDialogFragment().apply {
                this.panel = panel.copy()
            }
        }
    }

    private val binding: DialogEditPanelApnBinding by viewBinding(DialogEditPanelApnBinding::bind)

    /**
     * This is a var because a disposed CompositeDisposable also disposes anything added later, so
     * savePanelSettings swaps in a new one before subscribing.
     */
    private var disposables = CompositeDisposable()
    private lateinit var panel: PanelSettings
    /**
     * Compose state, so the segmented buttons recompose when it changes. A value of true means SIM
     * 1. It stays true when the toggle is hidden, so single-SIM panels always edit the gsmApn
     * fields.
     */
    private val simSlotState = mutableStateOf(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fields are filled before the listeners exist, so the radio buttons set here do not
        // trigger the radio group listener.
        populateApnFields()
        initializeSimCardToggle()
        setupListeners()
    }

    private fun populateApnFields() {
        // The radio buttons are set from the stored flag first, because the visibility step that
        // follows reads them.
        updateDynamicApnToggles()
        updateDynamicApnVisibility()
        val isSim1 = simSlotState.value
        binding.apnNameInput.setText(
            if (isSim1) panel.communication?.gsmApnName else panel.communication?.gsm2ApnName
        )
        binding.apnUsernameInput.setText(
            if (isSim1) panel.communication?.gsmApnUser else panel.communication?.gsm2ApnUser
        )
        binding.apnPasswordInput.setText(
            if (isSim1) panel.communication?.gsmApnPassword else panel.communication?.gsm2ApnPassword
        )
    }

    @OptIn(ExperimentalMaterial3Api::class)
    private fun initializeSimCardToggle() {
        val simToggle = binding.simToggleCompose
        // The toggle is shown and given content only when the panel supports two SIMs.
        simToggle.isVisible = panel.are2SimsSupported
        if (panel.are2SimsSupported) {
            simToggle.setContent {
                AppTheme {
                    SingleChoiceSegmentedButtonRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth()
                    ) {
                        // Each click sets the slot and reloads the radio buttons and inputs from
                        // the stored panel, so unsaved edits for the other SIM are discarded.
                        SegmentedButton(
                            selected = simSlotState.value,
                            onClick = {
                                simSlotState.value = true
                                populateApnFields()
                            },
                            shape = RoundedCornerShape(topStart = 5.dp, bottomStart = 5.dp),
                            modifier = Modifier.fillMaxHeight()
                        ) {
                            Text("SIM 1")
                        }
                        SegmentedButton(
                            selected = !simSlotState.value,
                            onClick = {
                                simSlotState.value = false
                                populateApnFields()
                            },
                            shape = RoundedCornerShape(topEnd = 5.dp, bottomEnd = 5.dp),
                            modifier = Modifier.fillMaxHeight()
                        ) {
                            Text("SIM 2")
                        }
                    }
                }
            }
        }
    }

    private fun setupListeners() {
        binding.apply {
            editFieldCloseIcon.setOnClickListener { dismiss() }
            editCancelButton.setOnClickListener { dismiss() }
            editActionButton.setOnClickListener { onSaveClick() }
            // Switching between the dynamic and static radio buttons only shows or hides the
            // static inputs; the stored values are left unchanged.
            editRadioGroup.setOnCheckedChangeListener { _, _ -> updateDynamicApnVisibility() }
        }
    }

    private fun onSaveClick() {
        val settings = collectPanelSettings()
        if (shouldSavePanelSettings(settings)) {
            savePanelSettings(settings)
        }
    }

    /**
     * For example, when dynamic is checked, the result equals the confirmation checkbox, whether
     * or not the flag changed. With static checked, the confirmation box must be ticked and
     * hasApnChanged must return true.
     */
    private fun shouldSavePanelSettings(settings: PanelSettings): Boolean {
        val isDynamicCheckedNow = isDynamicApnChecked()
        val existingDynamicValue = if (simSlotState.value) {
            panel.isDynamicApnSim1
        } else {
            panel.isDynamicApnSim2
        }
        val dynamicChanged = existingDynamicValue != isDynamicCheckedNow
        // With dynamic checked, the text fields are ignored, because collectPanelSettings sends
        // empty strings instead.
        val fieldsChanged = if (isDynamicCheckedNow) {
            false
        } else {
            hasApnChanged(settings)
        }
        val confirmationChecked = binding.confirmationCheckBox.isChecked
        // With the confirmation checked, dynamic APN is always sent, static APN only when its fields changed
        return confirmationChecked && ((dynamicChanged && isDynamicCheckedNow) || isDynamicCheckedNow || fieldsChanged)
    }

    private fun savePanelSettings(settings: PanelSettings) {
        changeToProcessWindow()
        // This cancels any wait from an earlier send before new subscriptions are made.
        disposables.dispose()
        disposables = CompositeDisposable()
        // Both subscriptions are made before the command is sent, so a reply that comes quickly is
        // not missed.
        subscribeToUpdateFailures(settings)
        subscribeToSettingsChanges(settings)
        val update = WebSocketCommandBuilder.updateEntity(settings)
        WebSocketManager.sendCommand(update)
    }

    /**
     * The timeout sits before the filter, so any update event restarts the 20-second window,
     * successful ones included. Silence or a failure disposes both subscriptions and opens the
     * fail window, whose dismiss action resends the same settings.
     */
    private fun subscribeToUpdateFailures(settings: PanelSettings) {
        disposables.add(
            WebSocketEvents.panelSettingsUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .filter { it.failed() }
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        showMessage({ savePanelSettings(settings) })
                    },
                    onNext = { response ->
                        disposables.dispose()
                        showMessage(
                            { savePanelSettings(settings) },
                            response.getLocalizedErrorDescription(requireContext())
                        )
                    }
                )
        )
    }

    /**
     * The wait ends with the success window at the first emission that passes the filter. onNext
     * clears the composite, which also stops the failure subscription. A timeout opens the fail
     * window with a resend action.
     */
    private fun subscribeToSettingsChanges(settings: PanelSettings) {
        disposables.add(
            EntityLabs.panelSettingsLab.selectionSubject
                .subscribeOn(IoSchedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .filter {
                    // The SIM slot is read when each emission arrives, not when the save started.
                    val isSim1 = simSlotState.value
                    val sentComm = settings.communication
                    val updatedComm = it.communication
                    // Passes when every APN field that was sent equals the one in the emitted settings
                    val isSameApn = if (isSim1) {
                        // Only the fields of the current slot are compared, so values for the
                        // other SIM in the emission do not matter.
                        sentMatches(sentComm?.gsmApnPassword, updatedComm?.gsmApnPassword) &&
                                sentMatches(sentComm?.gsmApnName, updatedComm?.gsmApnName) &&
                                sentMatches(sentComm?.gsmApnUser, updatedComm?.gsmApnUser)
                    } else {
                        sentMatches(sentComm?.gsm2ApnPassword, updatedComm?.gsm2ApnPassword) &&
                                sentMatches(sentComm?.gsm2ApnName, updatedComm?.gsm2ApnName) &&
                                sentMatches(sentComm?.gsm2ApnUser, updatedComm?.gsm2ApnUser)
                    }
                    isSameApn
                }
                .observeOn(AppSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        showMessage({ savePanelSettings(settings) })
                    },
                    onNext = {
                        disposables.clear()
                        changeToSuccessWindow()
                    }
                )
        )
    }

    /**
     * A null sent value means the field was not sent, so any emitted value matches it. For
     * example, if only the name "apn-x" was sent, an emission with name "apn-x" passes whatever
     * its user and password are.
     */
    private fun sentMatches(sent: String?, actual: String?): Boolean = sent == null || sent == actual

    /**
     * Builds a PanelSettings whose communication holds only the selected SIM's three APN fields;
     * the other SIM's fields are left at the constructor's defaults.
     */
    private fun collectPanelSettings(): PanelSettings {
        val isSim1 = simSlotState.value
        return if (isDynamicApnChecked()) {
            // Dynamic APN clears the static values of the selected SIM
            PanelSettings(
                communication = if (isSim1) PanelSettings.Communication(
                    gsmApnName = "", gsmApnUser = "", gsmApnPassword = ""
                ) else PanelSettings.Communication(
                    gsm2ApnName = "", gsm2ApnUser = "", gsm2ApnPassword = ""
                )
            )
        } else {
            // The text is read as shown, without trimming.
            val name = binding.apnNameInput.text?.toString()
            val user = binding.apnUsernameInput.text?.toString()
            val password = binding.apnPasswordInput.text?.toString()
            val currentName = if (isSim1) {
                panel.communication?.gsmApnName
            } else {
                panel.communication?.gsm2ApnName
            }
            val currentUser = if (isSim1) {
                panel.communication?.gsmApnUser
            } else {
                panel.communication?.gsm2ApnUser
            }
            val currentPassword = if (isSim1) {
                panel.communication?.gsmApnPassword
            } else {
                panel.communication?.gsm2ApnPassword
            }
            // Only values that differ from the stored ones are sent
            val update = if (name != currentName) name else null
            // A field equal to the stored value becomes null. For example, with stored user "u1"
            // and input "u1", updateUser is null and the user is not sent; with input "u2", "u2"
            // is sent.
            val updateUser = if (user != currentUser) user else null
            val updatePassword = if (password != currentPassword) password else null
            PanelSettings(
                communication = if (isSim1) PanelSettings.Communication(
                    gsmApnName = update, gsmApnUser = updateUser, gsmApnPassword = updatePassword
                ) else PanelSettings.Communication(
                    gsm2ApnName = update, gsm2ApnUser = updateUser, gsm2ApnPassword = updatePassword
                )
            )
        }
    }

    /**
     * editButtonRadio0 stands for dynamic APN and editButtonRadio1 for static, matching
     * isDynamicApnChecked.
     */
    private fun updateDynamicApnToggles() {
        val isSim1 = simSlotState.value
        val isDynamicEnabled = if (isSim1) {
            panel.isDynamicApnSim1
        } else {
            panel.isDynamicApnSim2
        }
        binding.editButtonRadio0.isChecked = isDynamicEnabled
        binding.editButtonRadio1.isChecked = !isDynamicEnabled
    }

    private fun updateDynamicApnVisibility() {
        binding.staticDetailsLayout.isVisible = !isDynamicApnChecked()
    }

    /**
     * The dynamic state is read from the radio button, not from the stored panel flag.
     */
    private fun isDynamicApnChecked(): Boolean = binding.editButtonRadio0.isChecked

    /**
     * The first check rejects a blank collected name. A null name passes, because the let then
     * yields null and null is not equal to false. Only then are the stored fields of the slot
     * compared with the collected ones.
     */
    private fun hasApnChanged(settings: PanelSettings): Boolean {
        val isSim1 = simSlotState.value
        val updatedComm = settings.communication
        val currentComm = panel.communication
        return (if (isSim1) updatedComm?.gsmApnName else updatedComm?.gsm2ApnName)?.let {
            !it.isBlank()
        } != false && if (isSim1) {
            currentComm?.gsmApnName != updatedComm?.gsmApnName ||
                    currentComm?.gsmApnPassword != updatedComm?.gsmApnPassword ||
                    currentComm?.gsmApnUser != updatedComm?.gsmApnUser
        } else {
            currentComm?.gsm2ApnName != updatedComm?.gsm2ApnName ||
                    currentComm?.gsm2ApnPassword != updatedComm?.gsm2ApnPassword ||
                    currentComm?.gsm2ApnUser != updatedComm?.gsm2ApnUser
        }
    }

    /**
     * Every failure path goes through here, with the retry action as the dismiss callback.
     */
    private fun showMessage(onDismiss: () -> Unit, message: String? = null) {
        changeToFailWindow(onDismiss, message)
    }

    override fun onDestroyView() {
        // Disposing here stops the subscriptions before the view binding goes away, so no callback
        // runs against a destroyed view.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onStop() {
        // clear, unlike dispose, leaves the composite usable, so a later add in the same view
        // still subscribes.
        disposables.clear()
        super.onStop()
    }
}
