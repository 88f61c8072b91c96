/*
 * Lets the user switch a tracked setting between two ArmConfirmation states and push the change to
 * the device. Saving sends a command over WebSocketManager and listens to two streams from
 * TrackTamperData: commandUpdate reports failure, and labUpdate reports success. Both
 * subscriptions live in one CompositeDisposable that is cleared on pause and rebuilt on resume
 * from pendingEntity. Each outcome swaps the dialog into the fail or success window, and a retry
 * re-runs the whole edit.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.auth.viewBinding
import app.binding.EditFieldBinding2 as DialogEditTrackTamperBinding
import app.net.WebSocketManager
import arm.confirm.ArmConfirmation
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.plusAssign
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity

class EditTrackTamperDialog : BaseDialogFragment(R.layout.dialog_edit_track_tamper) {

    private val binding: DialogEditTrackTamperBinding by viewBinding(DialogEditTrackTamperBinding::bind)
    /**
     * This is a var because RxJava disposes anything added to an already disposed
     * CompositeDisposable. The stream callbacks dispose it, so applyEdit must create a fresh one
     * before a retry can subscribe.
     */
    private var disposables = CompositeDisposable()
    /**
     * Holds the entity from the latest edit attempt, so onResume can resubscribe after onPause
     * cleared the subscriptions.
     */
    private var pendingEntity: Entity? = null

    /**
     * Only newInstance sets this; reading it before then throws.
     */
    private lateinit var data: TrackTamperData

    companion object {
        fun newInstance(data: TrackTamperData) = EditTrackTamperDialog().apply { this.data = data }
    }

    private fun showError(onRetry: () -> Unit, message: String? = null) = changeToFailWindow(onRetry, message)

    private fun subscribeEditRequest(entity: Entity) {
        // Any item emitted here counts as a failure. Its localized description is shown, and the
        // retry repeats applyEdit with the same entity.
        disposables += data.commandUpdate.subscribeBy(
            onError = { disposables.dispose(); showError({ applyEdit(entity) }) },
            onNext = { disposables.dispose(); showError({ applyEdit(entity) }, it.getLocalizedErrorDescription(requireContext())) }
        )
    }

    private fun subscribeSaveRequest(entity: Entity) {
        // An item from labUpdate is the only success signal. An error shows the fail window with
        // no message and leaves the composite undisposed.
        disposables += data.labUpdate(entity).subscribeBy(
            onError = { showError({ applyEdit(entity) }) },
            onNext = { disposables.dispose();changeToSuccessWindow() }
        )
    }

    private fun applyEdit(entity: Entity) {
        changeToProcessWindow()
        // Both streams are subscribed before the command is sent, so a fast reply cannot be
        // missed.
        disposables.dispose()
        disposables = CompositeDisposable()
        pendingEntity = entity
        subscribeEditRequest(entity)
        subscribeSaveRequest(entity)
        val command: String = data.buildSendCommand(selectedTrackState)
        WebSocketManager.instance.sendCommand(command)
    }

    private fun selectCurrentTrackState() {
        // Each of the two ArmConfirmation values maps to exactly one radio button.
        val item: CompoundButton = when (data.currentTrackState) {
            ArmConfirmation.Enabled -> binding.editButton1
            ArmConfirmation.Disabled -> binding.editButton0
        }
        item.isChecked = true
    }

    private fun restoreSelection() = selectCurrentTrackState()

    private fun onSaveClick() {
        // If the selection is unchanged, nothing is sent and the window stays as it is.
        if (data.isChangedField(selectedTrackState)) applyEdit(data.buildEntity(selectedTrackState))
    }

    private val selectedTrackState: Int
        get() = when(binding.edit.checkedRadioButtonId) {
            binding.editButton0.id -> ArmConfirmation.Disabled.value
            binding.editButton1.id -> ArmConfirmation.Enabled.value
            else -> ArmConfirmation.Enabled.value
        }

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        // Uses clear rather than dispose, which keeps the composite usable so onResume can add the
        // new subscriptions.
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        pendingEntity?.let { subscribeEditRequest(it); subscribeSaveRequest(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreSelection()
        setupClickListeners()
    }

    private fun setupClickListeners() = with(binding) {
        // The close icon and the cancel button both just dismiss. The action button is nullable,
        // so it is only wired when the layout has it.
        editFieldClose.setOnClickListener(::onCancelClick)
        cancel.setOnClickListener(::onCloseClick)
        action?.setOnClickListener(::onConfirmClick)
    }

    private fun onCloseClick(view: View) {dismissDialog()}
    private fun onCancelClick(view: View) {dismissDialog()}
    private fun onConfirmClick(view: View) {onSaveClick()}
}
