/*
 * A dialog that changes one property of a QuariZo's button 1 action, either tap mode or panic
 * sound, through two radio buttons. newInstance supplies the device, the dialog texts and a
 * comparison predicate. onViewCreated fills in the texts and preselects a radio button from the
 * current key1Action. Confirm runs through DeviceStateGuard to onModeSelected, which builds the
 * new action from the checked radio and the other property of the current action. updateQuariZo
 * then switches to the process window, and saveQuariZo waits for either a matching lab update or a
 * failed reply while it sends the update command.
 */
package app.quarizo.dialog

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.annotation.StringRes
import app.auth.DeviceStateGuard
import app.auth.viewBinding
import app.extender.EntityLabs as Labs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.filterFailed
import app.ui2.observeOnMain
import app.ui2.withTimeout
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import app.binding.EditFieldLayoutBinding as DialogEditFieldDeviceRadioGroupBinding
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.QuariZo.QuariZoAction
import org.dorbezo.mss.model.WebSocketResponse
import org.dorbezo.mss.model.convertedQuariZoActionSingleToMulti

class DeviceRadioGroupDialog :
    BaseDialogFragment(R.layout.dialog_edit_field_device_radio_group) {

    private val binding: DialogEditFieldDeviceRadioGroupBinding by viewBinding(DialogEditFieldDeviceRadioGroupBinding::bind)

    /**
     * Receives a (current, proposed) pair and returns true when the pair agrees. On true,
     * updateQuariZo sends nothing. In saveQuariZo, true for (lab item, sent update) counts as
     * confirmation.
     */
    private lateinit var predicateChanges: Predicate<Pair<QuariZo, QuariZo>>
    private lateinit var quariZo: QuariZo
    private lateinit var dialogData: DeviceRadioGroupDialogData
    /**
     * Each saveQuariZo call replaces this container, because the handlers dispose it and a
     * disposed CompositeDisposable at once disposes anything added later.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Dispatches on the same EditMode that checkModeRadio used, so the first radio keeps the
     * meaning it had when it was preselected: stay for tap mode, silent for panic sound.
     */
    private fun onModeSelected(mode: EditMode) {
        when (mode) {
            EditMode.EditTapMode -> updateTapModeAction()
            EditMode.EditPanicSound -> updateAudiblePanicAction()
        }
    }

    // Only sends the update when the predicate reports a real change
    private fun updateQuariZo(oldQuariZo: QuariZo, newQuariZo: QuariZo) {
        // When the predicate returns true for the pair, nothing is sent and the dialog keeps its
        // current window.
        if (!predicateChanges.test(Pair(oldQuariZo, newQuariZo))) {
            changeToProcessWindow()
            saveQuariZo(newQuariZo)
        }
    }

    private fun updateAudiblePanicAction() {

        val isSilent: Boolean = binding.rbEditFieldSensorSectionRadioGroupButton1.isChecked
        // True when the current action is one of the two single-press panics, so the press style
        // is kept and only the sound follows the radio.
        val isTwoStates: Boolean =
            quariZo.key1Action == QuariZoAction.SilentPanic.value || quariZo.key1Action == QuariZoAction.AudiblePanic.value

        // Example: the current action is AudiblePanic and the first radio is checked, so isSilent
        // and isTwoStates are both true and SilentPanic is chosen. The four conditions cover every
        // combination, so None is never reached; the else exists only because this subject-less
        // when must be exhaustive.
        var keyAction: QuariZoAction = when {
            (isSilent && isTwoStates) -> QuariZoAction.SilentPanic
            (!isSilent && !isTwoStates) -> QuariZoAction.AudiblePanicLongPress
            (isSilent && !isTwoStates) -> QuariZoAction.SilentLongPressPanic
            (!isSilent && isTwoStates) -> QuariZoAction.AudiblePanic
            else -> QuariZoAction.None
        }

        // Devices not in single mode receive the action mapped by
        // convertedQuariZoActionSingleToMulti.
        if(!quariZo.isInSingleMode){
            keyAction = convertedQuariZoActionSingleToMulti(keyAction)
        }


        // The proposed QuariZo sets only the index and one button with index 1.
        updateQuariZo(
            oldQuariZo = quariZo,
            newQuariZo = QuariZo(
                index = quariZo.index,
                buttons = listOf(
                    QuariZo.Button(
                        index = 1,
                        action = keyAction.value
                    )
                )
            )
        )
    }

    private fun updateTapModeAction() {

        val isStay: Boolean = binding.rbEditFieldSensorSectionRadioGroupButton1.isChecked
        // True for both silent variants, so the sound is kept and only the press style follows the
        // radio.
        val isSilentPanic: Boolean = quariZo.key1Action == QuariZoAction.SilentPanic.value ||
                quariZo.key1Action == QuariZoAction.SilentLongPressPanic.value

        // Example: the current action is SilentLongPressPanic and the first radio (stay) is
        // checked, so isStay and isSilentPanic are true and the result is SilentPanic.
        val keyAction: QuariZoAction = when {
            (isStay && isSilentPanic) -> QuariZoAction.SilentPanic
            (!isStay && !isSilentPanic) -> QuariZoAction.AudiblePanicLongPress
            (isStay && !isSilentPanic) -> QuariZoAction.AudiblePanic
            (!isStay && isSilentPanic) -> QuariZoAction.SilentLongPressPanic
            else -> QuariZoAction.None
        }

        updateQuariZo(
            oldQuariZo = quariZo,
            newQuariZo = QuariZo(
                index = quariZo.index,
                buttons = listOf(
                    QuariZo.Button(
                        index = 1,
                        action = keyAction.value
                    )
                )
            )
        )
    }


    private fun bindClickListeners() {
        // The close icon and the cancel button both just dismiss the dialog without sending
        // anything.
        binding.ivEditFieldClose.setOnClickListener(this::onCloseClicked)
        binding.includeBtnEditFieldCancel.setOnClickListener(this::onBackClicked)
        binding.btnEditFieldAction.setOnClickListener(this::onConfirmClicked)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onBackClicked(view: View) {
        dismiss()
    }

    private fun onConfirmClicked(view: View) {

        // The selection is applied only inside the block passed to
        // DeviceStateGuard.guardArmedAndOnline.
        DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
            onModeSelected(dialogData.typeText)
        }
    }

    private fun bindDialogData() = with(binding) {
        // Reads quariZo.key1Action, so newInstance must have set quariZo before the view is
        // created.
        checkModeRadio(dialogData.typeText)
        tvEditFieldTitle.setText(dialogData.titleRes)
        btnEditFieldAction.setText(dialogData.actionButtonRes)
        includeBtnEditFieldCancel.setText(dialogData.cancelButtonRes)
        // button0Res labels the first radio and button1Res labels the second.
        rbEditFieldSensorSectionRadioGroupButton1.setText(dialogData.button0Res)
        rbEditFieldSensorSectionRadioGroupButton2.setText(dialogData.button1Res)
        // When hintRes is null, the hint view keeps its layout text.
        dialogData.hintRes?.let {
            tvEditFieldSensorSectionRadioGroupHint.setText(dialogData.hintRes!!)
        }
    }

    // Waits for the updated key fob from the lab and for a failure reply, then sends the update command
    private fun saveQuariZo(updatedQuariZo: QuariZo) {
        // Ends the listeners of any earlier attempt, for example one started by a retry, before
        // new ones are registered.
        disposables.dispose()
        disposables = CompositeDisposable()
        // Success path: each lab update is paired with the sent QuariZo, and only pairs that the
        // predicate accepts reach onNext. Whichever handler fires first, in either stream,
        // disposes both subscriptions, so only one result window appears. Each retry action calls
        // saveQuariZo again with the same update.
        disposables.add(
            Labs.keyFobsLab.updatedItems()
                .observeOn(Schedulers.computation())
                .withTimeout()
                .map { Pair(it.value, updatedQuariZo) }
                .filter(predicateChanges)
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow(
                            onRepeatAction = {
                                changeToProcessWindow()
                                saveQuariZo(updatedQuariZo)
                            },
                            hint = null
                        )
                    },
                    onNext = {
                        disposables.dispose()
                        changeToSuccessWindow()
                    }
                )
        )

        // Failure path: only replies that pass filterFailed arrive here, and each one ends the
        // attempt with the fail window.
        disposables.add(
            SubscriptionRegistry.quariZoUpdates
                .withTimeout()
                .filterFailed()
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        activity?.runOnUiThread {
                            changeToFailWindow(
                                onRepeatAction = {
                                    changeToProcessWindow()
                                    saveQuariZo(updatedQuariZo)
                                },
                                hint = null
                            )
                        }

                    },
                    onNext = { reply: WebSocketResponse ->
                        disposables.dispose()
                        changeToFailWindow(
                            onRepeatAction = {
                                changeToProcessWindow()
                                saveQuariZo(updatedQuariZo)
                            },
                            hint = reply.getLocalizedErrorDescription(requireContext())
                        )

                    }
                )
        )

        // The command is sent only after both listeners are registered, so a reply that arrives
        // right after sendCommand already has a subscriber.
        val updateEntity = WebSocketCommandBuilder.instance.updateEntity(updatedQuariZo)
        WebSocketManager.instance.sendCommand(updateEntity)

    }

    /**
     * Preselects the radio button from the current key1Action, so quariZo must be set before the
     * view is created.
     */
    private fun checkModeRadio(mode: EditMode) {
        when (mode) {
            EditMode.EditTapMode -> getTapModeRadio()
            EditMode.EditPanicSound -> getPanicSoundRadio()
        }.isChecked = true
    }

    private fun getPanicSoundRadio(): RadioButton {
        // Counts both silent actions in their single-mode form and in their
        // convertedQuariZoActionSingleToMulti form as silent, which checks the first radio.
        val isSilent: Boolean = quariZo.key1Action == QuariZoAction.SilentPanic.value ||
                quariZo.key1Action == QuariZoAction.SilentLongPressPanic.value || quariZo.key1Action == convertedQuariZoActionSingleToMulti( QuariZoAction.SilentPanic ).value ||
                quariZo.key1Action == convertedQuariZoActionSingleToMulti( QuariZoAction.SilentLongPressPanic ).value

        return if (isSilent) binding.rbEditFieldSensorSectionRadioGroupButton1
        else binding.rbEditFieldSensorSectionRadioGroupButton2
    }

    private fun getTapModeRadio(): RadioButton {
        // Only the two single-press panics count as stay; every other value, including unknown
        // ones, checks the second radio.
        val isStay: Boolean = quariZo.key1Action == QuariZoAction.SilentPanic.value ||
                quariZo.key1Action == QuariZoAction.AudiblePanic.value

        return if (isStay) binding.rbEditFieldSensorSectionRadioGroupButton1
        else binding.rbEditFieldSensorSectionRadioGroupButton2
    }

    /**
     * Texts and mode for one dialog instance. typeText selects both the preselection logic and the
     * update logic.
     */
    data class DeviceRadioGroupDialogData(
        val typeText: EditMode,
        @StringRes
        val titleRes: Int,
        @StringRes
        val cancelButtonRes: Int,
        @StringRes
        val actionButtonRes: Int,
        @StringRes
        val button0Res: Int,
        @StringRes
        val button1Res: Int,
        @StringRes
        val hintRes: Int?,
    )

    /**
     * Chooses which property of button 1's action the two radios edit.
     */
    enum class EditMode {
        EditTapMode,
        EditPanicSound
    }

    override fun onDestroyView() {
        // After this the container rejects new subscriptions until saveQuariZo replaces it.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onStop() {
        // clear() disposes the pending lab and reply listeners but leaves the container usable, so
        // no result window follows an attempt that was in flight at stop.
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        bindDialogData()
    }

    companion object {

        /**
         * The only place where the three lateinit fields are set. A dialog created any other way
         * fails when bindDialogData reads dialogData or quariZo.
         */
        fun newInstance(
            quariZo: QuariZo,
            dialogData: DeviceRadioGroupDialogData,
            predicate: Predicate<Pair<QuariZo, QuariZo>>,
        ): DeviceRadioGroupDialog =
            DeviceRadioGroupDialog().apply {
                this.quariZo = quariZo
                this.dialogData = dialogData
                this.predicateChanges = predicate
            }
    }


}
