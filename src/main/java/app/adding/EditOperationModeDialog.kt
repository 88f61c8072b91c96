/*
 * Lets the user pick a test mode for an entity from three checkable options and applies it on
 * "run". The chosen value is written into a new entity through SettingsProvider. Only if that
 * changes the stored operation mode does the dialog open AwaitTestDialogFragment with the new
 * entity and close itself. In editMode the form is skipped: the await dialog opens at once in edit
 * mode with the unchanged entity. All state comes from newInstance, so the dialog must be created
 * through it.
 */
package app.adding

import android.os.Bundle
import android.view.View
import app.auth.getActivityFragmentManager
import app.auth.viewBinding
import app.status.DeviceStatus
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToProcessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import app.binding.EditOperationModeBinding2 as DialogEditOperationModeBinding
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.SettingsProvider

internal class EditOperationModeDialog<T : Entity> : BaseDialogFragment(R.layout.dialog_edit_operation_mode) {

    /**
     * These are set only by newInstance and must all be assigned before onViewCreated reads them;
     * a dialog recreated by the system without them closes itself.
     */
    private lateinit var entity: T
    private lateinit var entityName: String
    private var showTestAction = false
    private var editMode = false

    /**
     * Cleared on every pause and disposed when the view is destroyed. A disposed
     * CompositeDisposable disposes anything added to it afterwards.
     */
    private var disposables = CompositeDisposable()

    private val binding: DialogEditOperationModeBinding by viewBinding(DialogEditOperationModeBinding::bind)

    /**
     * Uses the entity passed in, not the field, so it receives the updated copy, with edit mode
     * false. It shares its fragment tag with the edit variant.
     */
    private fun showAwaitTestDialog(entity: T) {
        val fragment = AwaitTestDialogFragment.create(entity, entityName, false)
        DialogHelper.showDialogFragmentNoStack(
            fragment,
            getActivityFragmentManager(),
            "AwaitTestEntityDialogFragment"
        )
    }

    /**
     * Runs before finishWithEntity, so changeToProcessWindow happens before the await dialog
     * opens.
     */
    private fun sendResult() {
        changeToProcessWindow()
    }

    /**
     * Passes the stored entity unchanged, with edit mode true.
     */
    private fun showAwaitTestDialogForEdit() {
        val fragment = AwaitTestDialogFragment.create(entity, entityName, true)
        DialogHelper.showDialogFragmentNoStack(
            fragment,
            getActivityFragmentManager(),
            "AwaitTestEntityDialogFragment"
        )
    }

    private fun setupDefaults() {

    }

    private fun populateViews() {
        // Only a Sensor whose isSiren is true gets the siren labels; other entities keep the
        // layout's text.
        binding.apply {
            action.setText(R.string.base_button_run)
            cancel.setText(R.string.base_button_cancel)
            (entity as? Sensor)?.let { sensor ->
                if (sensor.isSiren) {
                    signalTest.text = getString(R.string.feature_operation_mode_state_siren_signal)
                    signalTestGrade2.text =
                        getString(R.string.feature_operation_mode_state_siren_signal_grade2)
                    triggerTest.text =
                        getString(R.string.feature_operation_mode_state_siren_trigger)
                }
            }
        }
    }

    private fun applyOperationMode() {
        // The later checks override the earlier ones, so triggerTest beats signalTestGrade2, which
        // beats signalTest, which beats Normal. For example, with signalTest and triggerTest both
        // checked, the result is TestAction.
        val operationMode = (if (binding.signalTest.isChecked) {
            DeviceStatus.TestType.TestSignal.value
        } else DeviceStatus.TestType.Normal.value).let {
            if (binding.signalTestGrade2.isChecked) {
                DeviceStatus.TestType.TestSignalGrade2.value
            } else {
                it
            }
        }.let {
            if (binding.triggerTest.isChecked) {
                DeviceStatus.TestType.TestAction.value
            } else {
                it
            }
        }
        val newEntity =
            SettingsProvider.updateOfValue(entity, operationMode, "operationMode")
        // For a Sensor result, type is set back to the original entity's current "type" value.
        val type = newEntity as? Sensor
        if (type != null) {
            type.type = SettingsProvider.extractCurrentValueSingle(
                entity,
                "type"
            )
        }
        // Compares current values, not objects. If the chosen mode equals the existing one,
        // nothing happens and the dialog stays open.
        val isOperationModeUpdated = SettingsProvider.extractCurrentValueSingle(
            newEntity,
            "operationMode"
        ) != SettingsProvider.extractCurrentValueSingle(
            entity,
            "operationMode"
        )
        if (isOperationModeUpdated) {
            sendResult()
            // An unchecked cast: newEntity is assumed to have the same type T as entity.
            finishWithEntity(newEntity as T)
        }

    }

    private fun finishWithEntity(newEntity: T) {
        // The await dialog is shown before this one is dismissed.
        showAwaitTestDialog(newEntity)
        dismissDialog()
    }

    private fun setupListeners() {
        binding.apply {
            close.setOnClickListener(::onCloseClicked)
            cancel.setOnClickListener(::onCancelClicked)
            action.setOnClickListener(::onSaveClicked)
            // With the trigger option hidden, the user cannot pick TestAction from the form.
            if (!showTestAction) {
                triggerTest.visibility = View.GONE
            }
        }
    }

    private fun onSaveClicked(view: View) {
        applyOperationMode()
    }

    /**
     * Close and cancel both dismiss without applying anything.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    override fun onDestroyView() {
        // Disposes before the superclass tears the view down.
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        disposables.clear()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through newInstance and has no entity, so
        // it closes itself.
        if (!::entity.isInitialized) {
            dismiss()
            return
        }
        // In edit mode the form is never populated or wired up.
        if (editMode) {
            showAwaitTestDialogForEdit()
            dismissDialog()
        } else {
            populateViews()
            setupDefaults()
            setupListeners()
        }
    }

    companion object {
        fun <T : Entity> newInstance(
            entity: T,
            entityName: String,
            showTestAction: Boolean,
            editMode: Boolean
        ): EditOperationModeDialog<T> {
            // Fields are assigned directly rather than through fragment arguments, which is why a
            // system-recreated instance lacks them.
            return EditOperationModeDialog<T>().apply {
                this.entity = entity
                this.showTestAction = showTestAction
                this.entityName = entityName
                this.editMode = editMode
            }
        }

    }

}
