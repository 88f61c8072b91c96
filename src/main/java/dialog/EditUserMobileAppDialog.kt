/*
 * Edits a user's mobile-app login and two permission flags in a dialog. It reads the user from the
 * fragment arguments and fills the form in onViewCreated. On save, the form becomes a user
 * carrying only changed values; hasValidChanges must accept it before saveAndNotify sends it over
 * the WebSocket. Two watchers then wait for the outcome: a failed reply on the user-updates
 * stream, or a matching update from the users lab. The checkbox watcher and the save watchers
 * share one CompositeDisposable, and any failure or 20-second timeout opens a retry window that
 * resends the same user.
 */
package dialog

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.CheckBox
import app.auth.InputValidator
import app.auth.JsonUtil
import app.auth.viewBinding
import app.extender.EntityLabs
import app.extender.UserRegistry
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.textChanges
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditFieldCheckboxBinding as DialogEditUserMobileAppBinding
import org.dorbezo.mss.model.User

/**
 * The base fragment inflates the layout; the view is bound with EditFieldCheckboxBinding, imported
 * under an alias.
 */
class EditUserMobileAppDialog : BaseDialogFragment(R.layout.dialog_edit_user_mobile_app) {
    private val binding by viewBinding(DialogEditUserMobileAppBinding::bind)
    /**
     * Parsed lazily from the "user" argument written by newInstance; the !! throws if that
     * argument is missing. hasValidChanges takes a parameter with the same name, so there this
     * stored user is reached as this.user.
     */
    private val user by lazy { JsonUtil.fromJson(requireArguments().getString("user")!!, User::class.java) }
    /**
     * saveAndNotify disposes this and then replaces it with a new instance, because a disposed
     * CompositeDisposable at once disposes anything added to it later.
     */
    var disposables = CompositeDisposable()
        private set

    private fun onCloseButtonClicked(view: View) {
        dismiss()
    }

    private fun onDismissButtonClicked(view: View) {
        dismiss()
    }

    private fun showRetryDialog(action: () -> Unit, message: String? = null) {
        changeToFailWindow(action, message)
    }

    private fun onSaveClicked(view: View) {
        val user = buildUserFromForm()
        // Nothing is sent unless hasValidChanges accepts the built user.
        if (hasValidChanges(user.copy())) {
            confirmSave(user.copy())
        }
    }

    // Builds a user holding only the values that differ from the current user; unchanged fields stay null.
    private fun buildUserFromForm(): User {
        val login: Editable? = binding.editField.text
        val newCanLogin = binding.mobileAppCheckBox.isChecked
        val newHasPanic = binding.panicButtonCheckBox.isChecked
        // Maps each checkbox to the flag value it is compared against below.
        val mAllowValue = if (newCanLogin) User.MobileApp.Allowed.value else User.MobileApp.Prohibited.value
        val mPanicAllowValue = if (newHasPanic) User.MobilePanic.Allowed.value else User.MobilePanic.Prohibited.value

        val mUserEntityId = user.index
        val newMobilePanicAllowed = user.mobilePanicAllowed ?: null
        // True when the stored flag is null or differs from the box. For example, stored Allowed
        // with the box unchecked gives true, while stored Allowed with the box checked gives
        // false.
        val mobilePanicAllowedNotNewValue = if (newMobilePanicAllowed != null) newMobilePanicAllowed != mPanicAllowValue else true
        // The panic flag is sent only when it changed, the login field holds a valid email and the
        // app box is checked; otherwise it stays null. With a blank login, for example, it is null
        // even if its box was toggled.
        val mobilePanicAllowedValue = if (
                (mobilePanicAllowedNotNewValue)
                && InputValidator.isValidEmail(login.toString())
                && login != null
                && !login.isBlank()
                && mAllowValue != User.MobileApp.Prohibited.value
            ) mPanicAllowValue else null

        val newMobileAllowed = user.mobileAppAllowed ?: null
        val mobileAppAllowedNotNewValue = if (newMobileAllowed != null) newMobileAllowed != mAllowValue else true
        // Unlike the panic flag, the app flag is sent whenever it changed, whatever the login
        // field holds.
        val mobileAppAllowedValue = if (mobileAppAllowedNotNewValue) mAllowValue else null
        
        // A blank field with a stored login sends an empty string, which clears the login. A
        // non-blank field that differs from the stored login sends the new text. Anything else
        // sends null, meaning no change.
        val maksMobileLogin: String? = if (
            (login != null && login.isBlank()) && !user.maksMobileLogin.isNullOrBlank()) {
            ""
        } else if (login != null && !login.isBlank() && login.toString() != user.maksMobileLogin) {
            login.toString()
        } else {
            null
        }

        val userCopy = User(
            index = mUserEntityId,
            maksMobileLogin = maksMobileLogin,
            mobilePanicAllowed = mobilePanicAllowedValue,
            mobileAppAllowed = mobileAppAllowedValue,
        )

        return userCopy
    }

    private fun applyEnabledAlpha(enabled: Boolean) {
        if (enabled) {
            binding.panicButtonCheckBox.alpha = 1.00f
        } else {
            binding.panicButtonCheckBox.alpha = 0.30f
        }
    }

    /**
     * Unchecking the app box also unchecks and dims the panic box, so a checked panic box never
     * sits beside an unchecked app box.
     */
    private fun setPanicButtonEnabled(enabled: Boolean) {
        binding.panicButtonCheckBox.isEnabled = enabled
        if (!enabled) {
            binding.panicButtonCheckBox.isChecked = false
        }
        applyEnabledAlpha(enabled)
    }

    private fun bindSaveButton() {
        binding.actionButton.setOnClickListener { onSaveClicked(it) }
    }

    private fun setupListeners() {
        binding.closeIcon.setOnClickListener { onCloseButtonClicked(it) }
        binding.cancelButton.setOnClickListener { onDismissButtonClicked(it) }
        bindSaveButton()
        observeMobileAppCheckbox()
        observeLoginField()
    }

    private fun observeMobileAppCheckbox() {
        val checkbox: CheckBox = binding.mobileAppCheckBox
        // checkedChanges emits the current state on subscribe, so the panic box at once follows
        // the app box state that populateFields set.
        val obs = checkbox.checkedChanges()
        disposables.add(
            obs.observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { setPanicButtonEnabled(it) })
        )
    }

    private fun observeLoginField() {
        val views = binding
        val editText = views.editFieldLayout.editText
        // textChanges also emits the current text on subscribe. An invalid email disables and dims
        // both boxes without unchecking them. A valid one enables only the app box, and the panic
        // box keeps whatever state it already has.
        editText?.textChanges()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(onNext = { input ->
                val canLogin = InputValidator.isValidEmail(input)
                if (canLogin) {
                    views.mobileAppCheckBox.alpha = 1.00f
                    views.mobileAppCheckBox.isEnabled = true
                } else {
                    views.mobileAppCheckBox.alpha = 0.30f
                    views.panicButtonCheckBox.alpha = 0.30f
                    views.mobileAppCheckBox.isEnabled = false
                    views.panicButtonCheckBox.isEnabled = false
                }
            })
    }

    private fun saveAndNotify(resavedUser: User) {
        // Disposing first stops the watchers of any earlier attempt, including the checkbox
        // watcher. Both new watchers subscribe before the command is sent, so they are listening
        // before any reply can come.
        disposables.dispose()
        disposables = CompositeDisposable()
        updateUser(resavedUser)
        saveUser(resavedUser)
        WebSocketManager.sendCommand(WebSocketCommandBuilder.updateUser(resavedUser))
    }

    private fun saveUser(resavedUser: User) {

        // Only failed replies pass the filter, and success is detected in updateUser instead. The
        // timeout errors if 20 seconds pass with no item at all.
        val connection = SubscriptionRegistry.userUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { serverReply -> serverReply.failed() }

        // A timeout or a failed reply disposes every watcher and shows the retry window; only a
        // failed reply passes its localized error text. The retry shows the progress window and
        // runs saveAndNotify again with the same user.
        disposables.add(
            connection.subscribeBy(onError = {
                disposables.dispose()
                showRetryDialog({
                    changeToProcessWindow()
                    saveAndNotify(resavedUser)
                })
            }, onNext = { reply ->
                disposables.dispose()
                showRetryDialog({
                    changeToProcessWindow()
                    saveAndNotify(resavedUser)
                }, reply.getLocalizedErrorDescription(requireContext()))
            })
        )
    }

    /**
     * The login must be a valid email or the app flag must be set to Prohibited, unless the login
     * is being cleared while the stored app flag is already Prohibited. At least one field must be
     * non-null and differ from the stored user, and the login must be blank or free in
     * UserRegistry. Example: a valid new login that is free, with both flags unchanged, returns
     * true.
     */
    private fun hasValidChanges(user: User): Boolean {

        val mMaksHasLogin = InputValidator.isValidEmail(user.maksMobileLogin)
            || user.mobileAppAllowed != null && user.mobileAppAllowed == User.MobileApp.Prohibited.value

        val mMaksRemoveLogin =
            user.maksMobileLogin.isNullOrBlank()
                    && this.user.mobileAppAllowed == User.MobileApp.Prohibited.value

        val loginAccepted = user.maksMobileLogin.isNullOrBlank()
                || UserRegistry.isMaksMobileLoginFree(user.maksMobileLogin)

        // An empty-string login counts as a change, since only null means unchanged.
        return (mMaksHasLogin || mMaksRemoveLogin) &&
                (
                        (user.maksMobileLogin != this.user.maksMobileLogin && user.maksMobileLogin != null)
                                || (user.mobilePanicAllowed != this.user.mobilePanicAllowed && user.mobilePanicAllowed != null)
                                || (user.mobileAppAllowed != this.user.mobileAppAllowed && user.mobileAppAllowed != null)
                        )
                && loginAccepted
    }

    private fun confirmSave(user: User) {
        changeToProcessWindow()
        saveAndNotify(user)
    }

    private fun updateUser(user: User) {
        // The first update matching the index, and the saved login when one was sent, means the save took effect.
        // A timeout of 20 seconds offers a retry.
        val updateObservable = EntityLabs.usersLab
            .updatedItems()
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(Schedulers.computation())
            .filter { notification ->
                notification.value.index == user.index && (user.maksMobileLogin == null || notification.value.maksMobileLogin == user.maksMobileLogin)
            }
            .filter { notification ->
                user.maksMobileLogin == null || notification.value.maksMobileLogin == user.maksMobileLogin
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Success disposes every watcher, including saveUser's failed-reply watcher, and then
        // shows the success window. A timeout or stream error offers the same retry as saveUser.
        disposables.add(
            updateObservable.subscribeBy(onError = {
                disposables.dispose()
                showRetryDialog({
                    changeToProcessWindow()
                    saveAndNotify(user)
                })
            }, onNext = {
                disposables.dispose()
                changeToSuccessWindow()
            })
        )
    }

    private fun populateFields() {
        binding.editField.requestFocus()
        binding.editField.setText(user.maksMobileLogin)
        // Puts the cursor after the loaded login, and ?: 0 covers null text.
        binding.editField.setSelection(binding.editField.text?.length ?: 0)
        // The boxes are set from isEnabledPanicButton and isMobileAppAllowed, not from the raw
        // flag values that buildUserFromForm compares against.
        binding.panicButtonCheckBox.isChecked = user.isEnabledPanicButton
        binding.mobileAppCheckBox.isChecked = user.isMobileAppAllowed
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateFields()
        // populateFields runs first because both watchers act on the filled form in their first
        // emission.
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        // Sizes the dialog window each time the fragment starts.
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onPause() {
        // Watchers are kept while paused and released in onDestroyView.
        super.onPause()
    }

    override fun onDestroyView() {
        // Releases the checkbox and save watchers, so a save still in progress is no longer
        // observed once the view is gone.
        disposables.dispose()
        super.onDestroyView()
    }

    companion object {

        fun newInstance(user: User): EditUserMobileAppDialog {
            // The user is kept in the fragment arguments (as JSON), so a dialog recreated by the
            // system edits the same user; newInstance is the only place it is set.
            return EditUserMobileAppDialog().apply { arguments = Bundle().apply { putString("user", JsonUtil.toJson(user)) } }
        }
    }
}
