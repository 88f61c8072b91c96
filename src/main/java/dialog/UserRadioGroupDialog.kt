/*
 * Lets the user pick one of two radio options for a User, send the resulting User over the web
 * socket and wait for the outcome. When the view is created, the click listeners are bound and the
 * views are filled, with the initial button checked from currentSelectedPositions. The action
 * button goes through DeviceStateGuard to submitUser, which turns the checked button into a value,
 * builds the new User and sends it only if the predicate does not already hold for the old and new
 * pair. saveUser replaces the disposables and subscribes to lab updates and to response failures
 * before sending the command. Whichever stream reacts first disposes both and switches the dialog
 * to its success or fail window.
 */
package dialog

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
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.WebSocketResponse

class UserRadioGroupDialog : BaseDialogFragment(R.layout.dialog_edit_field_device_radio_group) {
    companion object {
        /**
         * All six lateinit fields are assigned here, on the instance and not through arguments.
         * populateViews reads user, dialogData and currentSelectedPositions as soon as the view
         * exists, so an instance not made by this method would throw on first access.
         */
        fun newInstance(
            user: User,
            dialogData: UserRadioGroupDialogData,
            predicate: Predicate<Pair<User, User>>,
            buildUser: (Int, Int) -> User,
            transformValue: (Int) -> Int,
            currentSelectedPositions: (User) -> Int
        ): UserRadioGroupDialog {
            return UserRadioGroupDialog().apply {
                this.user = user
                this.dialogData = dialogData
                this.userPredicateChanges = predicate
                this.buildUser = buildUser
                this.transformValue = transformValue
                this.currentSelectedPositions = currentSelectedPositions
            }
        }
    }

    data class UserRadioGroupDialogData(
        @param:StringRes val titleRes: Int,
        @param:StringRes val cancelButtonRes: Int,
        @param:StringRes val actionButtonRes: Int,
        @param:StringRes val button0Res: Int,
        @param:StringRes val button1Res: Int,
        @param:StringRes val hintRes: Int? = null
    )

    /**
     * This is a var because saveUser swaps in a fresh CompositeDisposable after disposing the old
     * one. A disposed CompositeDisposable disposes anything added to it straight away, so reusing
     * it would kill the new subscriptions.
     */
    private var disposables = CompositeDisposable()
    private val binding by viewBinding(
        DialogEditFieldDeviceRadioGroupBinding::bind
    )

    /**
     * Receives user.index and the value from transformValue, not the raw 0 or 1 button index.
     */
    private lateinit var buildUser: (index: Int, buttonId: Int) -> User
    private lateinit var transformValue: (Int) -> Int
    private lateinit var currentSelectedPositions: (User) -> Int


    private lateinit var user: User
    private lateinit var dialogData: UserRadioGroupDialogData

    /**
     * Used twice: on (old, new) to skip sends that change nothing, and on (emitted lab user, sent
     * user) as the success condition.
     */
    private lateinit var userPredicateChanges: Predicate<Pair<User, User>>


    private fun checkSelectedButton() {
        selectedRadioButton().isChecked = true
    }

    /**
     * Position 0 selects Button1, and any other value, for example 1 or 5, selects Button2.
     */
    private fun selectedRadioButton(): RadioButton {
        return if (currentSelectedPositions(user) == 0)
            binding.rbEditFieldSensorSectionRadioGroupButton1
        else binding.rbEditFieldSensorSectionRadioGroupButton2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        populateViews()
    }

    /**
     * Disposing here stops pending streams from opening windows or reading binding after the view
     * is gone.
     */
    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    private fun submitUser() {
        // Button1 checked gives 0, and any other state gives 1, including when neither button is
        // checked.
        val id = if (binding.rbEditFieldSensorSectionRadioGroupButton1.isChecked) 0 else 1
        val position = transformValue(id)
        val newUser = buildUser(user.index, position)
        applyUserChange(user, newUser)
    }

    /**
     * Retry re-sends the user passed in. The callers pass the user that was just sent, so retry
     * repeats the same request.
     */
    private fun showErrorAndRetry(oldUser: User, response: WebSocketResponse) {
        val context = requireContext()
        changeToFailWindow({ saveUser(oldUser) }, response.getLocalizedErrorDescription(context))
    }

    private fun applyUserChange(oldUser: User, newUser: User) {
        // Nothing is sent when the predicate already holds for the pair
        if (!userPredicateChanges.test(oldUser to newUser)) {
            saveUser(newUser)
        }
    }

    private fun bindClickListeners() {
        binding.apply {
            ivEditFieldClose.setOnClickListener(::onCancelClick)
            // The close icon and the cancel button use different handlers, but both only dismiss
            // the dialog.
            includeBtnEditFieldCancel.setOnClickListener(::onCloseClick)
            btnEditFieldAction.setOnClickListener(::onActionClick)
        }
    }

    private fun onCancelClick(v: View) {
        dismissDialog()
    }

    private fun onCloseClick(v: View) {
        dismissDialog()
    }

    private fun onActionClick(v: View) {
        confirmAction()
    }

    private fun populateViews() {
        checkSelectedButton()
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

    /**
     * A response that reaches onNext counts as a failure and shows its localized error. An error
     * in the stream shows the fail window without a description.
     */
    private fun requestUser(updatedUser: User) {
        disposables.add(
            SubscriptionRegistry.userUpdates
                .withTimeout()
                .filterFailed()
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        activity?.runOnUiThread {
                            changeToFailWindow({ saveUser(updatedUser) }, null)
                        }
                    },
                    onNext = {
                        disposables.dispose()
                        showErrorAndRetry(updatedUser, it)
                    }
                )
        )
    }

    private fun observeUserUpdates(updatedUser: User) {
        // Succeeds once the users lab emits a user matching the predicate
        disposables.add(
            Labs.usersLab.updatedItems()
                .observeOn(Schedulers.computation())
                .withTimeout()
                .map { it.value to updatedUser }
                .filter(userPredicateChanges)
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        changeToFailWindow({ saveUser(updatedUser) }, null)
                    },
                    onNext = {
                        disposables.dispose()
                        changeToSuccessWindow()
                    }
                )
        )
    }

    private fun saveUser(newUser: User) {
        changeToProcessWindow()
        // Cancels both streams from any earlier attempt, so a late event from a previous try
        // cannot close this one.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Both listeners are subscribed before send, so a reply that arrives right after the
        // command goes out already has a subscriber.
        observeUserUpdates(newUser)
        requestUser(newUser)
        val command = WebSocketCommandBuilder.updateUser(newUser)
        WebSocketManager.send(command)
    }

    /**
     * submitUser runs only from inside the lambda handed to the guard, so the guard decides
     * whether the click leads to a send at all.
     */
    private fun confirmAction() = DeviceStateGuard.guardFragmentArmedAndOnline(this) {
        submitUser()
    }
}
