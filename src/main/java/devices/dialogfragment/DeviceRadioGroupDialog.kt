/*
 * Shows a two-option dialog for a keyboard's sound alarm setting, sends the chosen value to the
 * server and waits for the outcome. The dialog must be built through create(), which sets the
 * keyboard, the texts and a predicate over pairs of keyboards. The action button leads through
 * confirmSelection and applySelection to updateKeyboard. updateKeyboard subscribes to the keyboard
 * list and to failed server replies, then sends the update command. The first event or timeout
 * from either stream disposes both subscriptions and switches the window to success or fail. The
 * fail window offers a retry that repeats the same update.
 */
package devices.dialogfragment

import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import io.reactivex.rxjava3.schedulers.Schedulers
import app.binding.EditFieldLayoutBinding as DialogEditFieldDeviceRadioGroupBinding
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.extender.EntityLabs as Labs
import io.reactivex.rxjava3.functions.Predicate
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.auth.DeviceStateGuard
import app.auth.viewBinding
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Keyboard
import app.ui2.withTimeout as applyTimeout
import app.ui2.filterFailed
import app.ui2.observeOnMain
import io.reactivex.rxjava3.kotlin.subscribeBy

class DeviceRadioGroupDialog :
    BaseDialogFragment(R.layout.dialog_edit_field_device_radio_group) {
    companion object {
        /**
         * All three fields must be set here before the dialog is shown. The predicate is always
         * tested with the new keyboard first and the reference keyboard second.
         */
        fun create(
            keyboard: Keyboard,
            dialogData: DeviceRadioGroupDialogData,
            predicate: Predicate<Pair<Keyboard, Keyboard>>
        ): DeviceRadioGroupDialog {
            val dialog = DeviceRadioGroupDialog()
            dialog.keyboard = keyboard
            dialog.dialogData = dialogData
            dialog.keyboardPredicate = predicate
            return dialog
        }
    }

    /**
     * button0Res labels the first radio button, which stands for soundAlarmEnabled = true, and
     * button1Res labels the second. A null hintRes leaves the hint view as the layout sets it.
     */
    data class DeviceRadioGroupDialogData(
        val titleRes: Int,
        val cancelButtonRes: Int,
        val actionButtonRes: Int,
        val button0Res: Int,
        val button1Res: Int,
        val hintRes: Int?
    )

    private lateinit var keyboard: Keyboard
    private lateinit var keyboardPredicate: Predicate<Pair<Keyboard, Keyboard>>
    private lateinit var dialogData: DeviceRadioGroupDialogData
    /**
     * Holds the two subscriptions of the running update. It is a var because updateKeyboard
     * replaces it: a disposed CompositeDisposable immediately disposes anything added to it
     * afterwards.
     */
    private var disposables = CompositeDisposable()
    /**
     * Last keyboard sent, kept so onResume can send the same update again.
     */
    private var currentUpdate: Keyboard? = null
    /**
     * Set in onPause only while subscriptions are alive, and consumed once in onResume.
     */
    private var resumeUpdate = false

    private val binding: DialogEditFieldDeviceRadioGroupBinding by viewBinding(DialogEditFieldDeviceRadioGroupBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no data.
        if (!::keyboard.isInitialized || !::dialogData.isInitialized || !::keyboardPredicate.isInitialized) {
            dismiss()
            return
        }
        bindListeners()
        populateViews()
    }

    private fun bindListeners() {
        binding.apply {
            ivEditFieldClose.setOnClickListener { dismiss() }
            includeBtnEditFieldCancel.setOnClickListener { dismiss() }
            btnEditFieldAction.setOnClickListener {
                // confirmSelection runs only when the guard's check on the device passes.
                DeviceStateGuard.guardArmedAndOnline(requireActivity()) { confirmSelection() }
            }
        }
    }

    private fun populateViews() {
        // Preselects the option that matches the keyboard's current value before the texts are
        // filled in.
        checkDefaultOption()
        binding.apply {
            tvEditFieldTitle.setText(dialogData.titleRes)
            btnEditFieldAction.setText(dialogData.actionButtonRes)
            includeBtnEditFieldCancel.setText(dialogData.cancelButtonRes)
            rbEditFieldSensorSectionRadioGroupButton1.setText(dialogData.button0Res)
            rbEditFieldSensorSectionRadioGroupButton2.setText(dialogData.button1Res)
            dialogData.hintRes?.let {
                tvEditFieldSensorSectionRadioGroupHint.setText(it)
            }
        }
    }

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        // clear() drops the running subscriptions but leaves the composite usable. An update still in
        // progress is started again in onResume.
        resumeUpdate = disposables.size() > 0
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (resumeUpdate) {
            resumeUpdate = false
            currentUpdate?.let { updateKeyboard(it) }
        }
    }

    private fun updateKeyboard(kb: Keyboard) {
        // Ends any earlier attempt, including one started from a retry, before the new
        // subscriptions are added.
        disposables.dispose()
        disposables = CompositeDisposable()
        currentUpdate = kb
        // Succeeds once the keyboard list reports an update the predicate accepts
        disposables.add(
            Labs.keyboardsLab
                .updatedItems()
                .observeOn(Schedulers.computation())
                .applyTimeout()
                .map { Pair(it.value, kb) }
                .filter(keyboardPredicate)
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow({
                                // Retry from the fail window shows the progress view and repeats
                                // the whole update with the same keyboard.
                                changeToProcessWindow()
                                updateKeyboard(kb)
                            },
                            null
                        )
                    },
                    onNext = {
                        disposables.dispose()
                        changeToSuccessWindow()
                    })
        )
        // A failed server reply ends the update with its error description
        disposables.add(
            SubscriptionRegistry.keyboardUpdates
                .applyTimeout()
                .filterFailed()
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow({
                                changeToProcessWindow()
                                updateKeyboard(kb)
                            },
                            null
                        )
                    },
                    onNext = { reply ->
                        disposables.dispose()
                        changeToFailWindow({
                            changeToProcessWindow()
                            updateKeyboard(kb)
                        }, reply.getLocalizedErrorDescription(requireContext()))
                    })
        )
        // The command goes out only after both subscriptions are in place.
        val command = WebSocketCommandBuilder.updateEntity(kb)
        WebSocketManager.sendCommand(command)
    }

    private fun confirmSelection() {
        applySelection()
    }

    private fun applySelection() {
        // The first radio button means true. For example, choosing the second button sends a
        // keyboard with the same index and soundAlarmEnabled = false.
        val checked = binding.rbEditFieldSensorSectionRadioGroupButton1.isChecked
        val updatedKeyboard = Keyboard(index = keyboard.index, soundAlarmEnabled = checked)
        // No command is sent when the predicate already accepts the new and old keyboard pair, and
        // the dialog then stays open unchanged.
        if (!keyboardPredicate.test(Pair(updatedKeyboard, keyboard))) {
            changeToProcessWindow()
            updateKeyboard(updatedKeyboard)
        }
    }

    private fun checkDefaultOption() {
        selectedRadioButton().isChecked = true
    }

    /**
     * Maps soundAlarmEnabled true to the first button, and false to the second.
     */
    private fun selectedRadioButton(): RadioButton =
        when (keyboard.soundAlarmEnabled) {
            true -> binding.rbEditFieldSensorSectionRadioGroupButton1
            else -> binding.rbEditFieldSensorSectionRadioGroupButton2
        }
}
