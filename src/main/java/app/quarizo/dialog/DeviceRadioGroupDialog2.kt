/*
 * Shows a three-option radio dialog for editing one device's panic action. The current key1 action
 * picks the preselected button, and the action button turns the chosen button into a new action
 * and saves it. Data arrives only through create(), which must run before the view is built, or
 * onViewCreated dismisses the dialog. Saving sends an update command over the web socket and races
 * two subscriptions held in one CompositeDisposable: a lab update that passes the predicate shows
 * success, while a failed reply or an error shows a retry window. Whichever fires first disposes
 * both.
 */
package app.quarizo.dialog

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.annotation.StringRes
import app.auth.DeviceStateGuard
import app.auth.viewBinding
import app.binding.EditFieldBinding4
import app.extender.EntityLabs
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
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.QuariZo.QuariZoAction
import org.dorbezo.mss.model.convertedQuariZoActionSingleToMulti

class DeviceRadioGroupDialog2 :
    BaseDialogFragment(R.layout.dialog_edit_field_device_radio_group2) {

    companion object Factory {

        /**
         * Sets the three lateinit fields that onViewCreated checks. The same predicate both gates
         * the save and, in saveQuariZo, decides which lab item counts as success.
         */
        fun create(quariZo: QuariZo, dialogData: DeviceRadioGroupDialogData, predicate: Predicate<Pair<QuariZo, QuariZo>>): DeviceRadioGroupDialog2 {
            return DeviceRadioGroupDialog2().apply {
                this.quariZo = quariZo
                this.dialogData = dialogData
                this.predicateChanges = predicate
            }
        }
    }

    enum class DialogType {
        EditPanicSound
    }

    data class DeviceRadioGroupDialogData(
        val typeText: DialogType,
        @StringRes val titleRes: Int,
        @StringRes val cancelButtonRes: Int,
        @StringRes val actionButtonRes: Int,
        @StringRes val button0Res: Int,
        @StringRes val button1Res: Int,
        @StringRes val button2Res: Int,
        @StringRes val hintRes: Int?,
    )

    private lateinit var quariZo: QuariZo
    private lateinit var dialogData: DeviceRadioGroupDialogData
    private var disposables = CompositeDisposable()

    private lateinit var predicateChanges: Predicate<Pair<QuariZo, QuariZo>>
    private val binding: EditFieldBinding4 by viewBinding(EditFieldBinding4::bind)

    // Saves only when the predicate reports that the edit differs from the original
    private fun onQuariZoChanged(originalQuariZo: QuariZo, editedQuariZo: QuariZo) {
        // Saves only when test returns false; a true result leaves the dialog as it is, with no
        // window change and no command sent.
        if (!predicateChanges.test(Pair(originalQuariZo, editedQuariZo))) {
            changeToProcessWindow()
            saveQuariZo(editedQuariZo)
        }
    }

    private fun applyQuariZoAction() {

        // Only button1 and button3 are read, so button2 counts as checked whenever neither of them
        // is.
        val isButton1Checked = binding.rbEditFieldSensorSectionRadioGroupButton1.isChecked
        val isButton3Checked = binding.rbEditFieldSensorSectionRadioGroupButton3.isChecked

        val isKey1PanicAction = quariZo.key1Action == QuariZoAction.SilentPanic.value
                || quariZo.key1Action == QuariZoAction.AudiblePanic.value
        // Button3 wins over everything. Otherwise the key1 action picks the variant: with key1
        // holding SilentPanic, button1 keeps SilentPanic and button2 gives AudiblePanic; with a
        // non-panic key1 they give SilentLongPressPanic and AudiblePanicLongPress.
        val selectedAction = when {
            isButton3Checked -> QuariZoAction.MedicalLongPress
            isButton1Checked && isKey1PanicAction -> QuariZoAction.SilentPanic
            isButton1Checked && !isKey1PanicAction -> {
                QuariZoAction.SilentLongPressPanic
            }
            !isButton1Checked && !isKey1PanicAction -> QuariZoAction.AudiblePanicLongPress
            !isButton1Checked && isKey1PanicAction -> QuariZoAction.AudiblePanic
            else -> QuariZoAction.None
        }
        // Single-mode devices take the action as it is; others take
        // convertedQuariZoActionSingleToMulti of it.
        val action = if (quariZo.isInSingleMode) selectedAction else convertedQuariZoActionSingleToMulti(selectedAction)
        // The edited entity keeps only the index and one button numbered 1 holding the new action
        // value.
        val editedQuariZo = QuariZo(index = quariZo.index, buttons = listOf(QuariZo.Button(1, action.value)))
        onQuariZoChanged(quariZo, editedQuariZo)
    }

    private fun bindClickListeners() {
        binding.ivEditFieldClose.setOnClickListener { dismiss() }
        binding.includeBtnEditFieldCancel.setOnClickListener { dismiss() }
        binding.btnEditFieldAction.setOnClickListener {
            // The save starts only inside the guard's callback.
            DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
                applyType(dialogData.typeText)
            }
        }
    }

    private fun populateViews() {
        // Preselection comes from the stored key1Action. The texts map button0Res to the first
        // radio button, button1Res to the second and button2Res to the third.
        checkRadioButton(dialogData.typeText)
        binding.run {
            tvEditFieldTitle.setText(dialogData.titleRes)
            btnEditFieldAction.setText(dialogData.actionButtonRes)
            includeBtnEditFieldCancel.setText(dialogData.cancelButtonRes)
            rbEditFieldSensorSectionRadioGroupButton1.setText(dialogData.button0Res)
            rbEditFieldSensorSectionRadioGroupButton2.setText(dialogData.button1Res)
            rbEditFieldSensorSectionRadioGroupButton3.setText(dialogData.button2Res)
            // A null hintRes leaves the layout's own hint text in place.
            dialogData.hintRes?.let { tvEditFieldSensorSectionRadioGroupHint.setText(it) }
        }
    }

    private fun saveQuariZo(updatedQuariZo: QuariZo) {
        // Disposes the subscriptions of any earlier attempt, such as a retry. A new container is
        // needed because a disposed CompositeDisposable disposes anything added to it later.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Each lab value is paired with the edited entity, and only pairs for which the predicate
        // returns true reach onNext. This is the opposite result from the one that triggers a save
        // in onQuariZoChanged.
        val isConflictPredicate = predicateChanges

        // Succeeds once the lab reports a key fob that matches the edited one
        val keyFobsSuccessDisposable = EntityLabs.keyFobsLab.updatedItems()
            .observeOn(Schedulers.computation())
            .withTimeout()
            .map { Pair(it.value, updatedQuariZo) }
            .filter(isConflictPredicate)
            .observeOnMain()
            .subscribeBy(
                onError = { _ ->

                    disposables.dispose()

                    changeToFailWindow({
                        // Retry reruns the whole save: it resubscribes both listeners and resends
                        // the same command.
                        changeToProcessWindow()
                        saveQuariZo(updatedQuariZo)
                    }, null)

                },
                onNext = { _ ->

                    disposables.dispose()

                    changeToSuccessWindow()

                }
            )

        // Both subscriptions are registered before the command is sent, so they are listening
        // before any reply to it can come in.
        disposables.add(keyFobsSuccessDisposable)

        // Listens for failed update replies. The reply's localized error description is shown in
        // the fail window.
        val keyFobsFailDisposable = SubscriptionRegistry.quariZoUpdates
            .withTimeout()
            .filterFailed()
            .observeOnMain()
            .subscribeBy(
                onError = { _ ->

                    disposables.dispose()

                    activity?.runOnUiThread {
                        // Runs only when the fragment still has an activity; otherwise no window
                        // is shown.
                        changeToFailWindow({
                            changeToProcessWindow()
                            saveQuariZo(updatedQuariZo)
                        }, null)
                    }

                },
                onNext = { reply ->

                    disposables.dispose()

                    changeToFailWindow({
                        changeToProcessWindow()
                        saveQuariZo(updatedQuariZo)
                    }, reply.getLocalizedErrorDescription(requireContext()))

                }
            )

        disposables.add(keyFobsFailDisposable)

        // The command goes out only after both listeners exist.
        val command = WebSocketCommandBuilder.instance
            .updateEntity(updatedQuariZo)
        WebSocketManager.instance.sendCommand(command)

    }

    private fun applyType(type: DialogType) {
        when (type) {
            DialogType.EditPanicSound -> {
                applyQuariZoAction()
            }
        }
    }

    private fun checkRadioButton(type: DialogType) {
        when (type) {
            DialogType.EditPanicSound ->
                getSelectedRadioButton().isChecked = true
        }
    }

    private fun getSelectedRadioButton(): RadioButton {

        // Both the single-mode values and their multi-mode conversions are matched, so the
        // preselection works in either mode.
        val isSilentPanicChecked = quariZo.key1Action == QuariZoAction.SilentPanic.value
                || quariZo.key1Action == QuariZoAction.SilentLongPressPanic.value
                || quariZo.key1Action == convertedQuariZoActionSingleToMulti(QuariZoAction.SilentPanic).value
                || quariZo.key1Action == convertedQuariZoActionSingleToMulti(QuariZoAction.SilentLongPressPanic).value

        val isMedicalPanicChecked = quariZo.key1Action == QuariZoAction.MedicalLongPress.value
                || quariZo.key1Action == convertedQuariZoActionSingleToMulti(QuariZoAction.MedicalLongPress).value

        // Medical is checked first. Any other value, including the audible actions and None,
        // selects button2. For example, a key1Action equal to the multi form of
        // SilentLongPressPanic selects button1.
        val radio = when {
            isMedicalPanicChecked -> {
                binding.rbEditFieldSensorSectionRadioGroupButton3
            }
            isSilentPanicChecked -> {
                binding.rbEditFieldSensorSectionRadioGroupButton1
            }
            else -> {
                binding.rbEditFieldSensorSectionRadioGroupButton2
            }
        }

        return radio

    }

    override fun onDestroy() {
        // dispose ends the container for good once the fragment itself is destroyed.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Only clears the container, so it still accepts subscriptions if a new view is created.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no data.
        if (!::quariZo.isInitialized || !::dialogData.isInitialized || !::predicateChanges.isInitialized) {
            dismiss()
            return
        }
        bindClickListeners()
        populateViews()
    }
}
