/*
 * Edits whether a user gets a call on alarm and, when they do, the user's phone number, then
 * pushes the change to the server and waits for it to take effect. Phone text changes run through
 * libphonenumber, and save is enabled only for a valid number that differs from the stored one.
 * Saving builds a partial User, shows the process window and calls reloadUser. reloadUser watches
 * both server replies and user updates, each with a 20 second timeout, before it sends the
 * command. A matching user update shows success; a failed reply or a timeout shows a fail window
 * whose retry repeats the whole request.
 */
package dialog

import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.jakewharton.rxbinding4.widget.textChanges
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import android.os.Bundle
import android.view.View
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.EditFieldBinding as DialogEditPhoneUserBinding
import org.dorbezo.mss.model.User

class EditPhoneUserDialog : BaseDialogFragment(R.layout.dialog_edit_phone_user) {

    companion object {
        /**
         * True when the call flag changed, or when the new user has calls enabled and a different
         * number. For example, old Disabled and new Enabled passes, whatever the numbers are.
         */
        val pairChangeFilter: Predicate<Pair<User, User>> by lazy {
            Predicate { (oldUser, newUser) ->
                (oldUser.callOnAlarm != newUser.callOnAlarm) || (newUser.isCallOnAlarm && (oldUser.phoneNumber != newUser.phoneNumber))
            }
        }

        fun newInstance(user: User) = EditPhoneUserDialog().apply {
            this.user = user
        }
    }

    private val binding by viewBinding(DialogEditPhoneUserBinding::bind)

    /**
     * Set only through newInstance; reading it before that throws.
     */
    private lateinit var user: User

    private val isAlarmSwitchChecked: Boolean get() = binding.rbEditPhoneUser0.isChecked

    /**
     * Null fields in u mean "left unchanged", as buildUserFromForm produces them, so this is true
     * when that method kept either field.
     */
    private fun hasChanges(u: User): Boolean {
        val old = user
        val callChanged = u.callOnAlarm != null && u.callOnAlarm != old.callOnAlarm
        val phoneChanged = u.phoneNumber != null && u.phoneNumber != old.phoneNumber

        return callChanged || phoneChanged
    }

    private fun changeWindowAndReload(user: User) {
        changeToProcessWindow()
        reloadUser(user)
    }

    private fun observePhoneInput() {
        // RxBinding's textChanges emits the current text on subscribe, so validation also runs
        // once at setup.
        binding.etlEditField
            .textChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    validatePhone(it.toString())
                }
            )
    }

    private fun validatePhone(phone: String) {
        val isPhoneValid = try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // With a null default region, parsing only succeeds for numbers in "+" international
            // form; other input throws and counts as invalid.
            val number = phoneUtil.parse(phone, null)
            phoneUtil.isValidNumber(number)
        } catch (e: NumberParseException) {
            false
        }
        val hasChanges = hasChanges(buildUserFromForm(user))
        setSaveEnabled(isPhoneValid && hasChanges)
    }

    private fun onSaveClicked() {
        val user = buildUserFromForm(user)
        // If nothing changed, the click does nothing.
        if (hasChanges(user.copy())) changeWindowAndReload(user)
    }

    private fun setupListeners() = with(binding) {
        ivEditFieldClose.setOnClickListener { dismiss() }
        includeBtnEditFieldCancel.setOnClickListener { dismiss() }
        bindSaveButton()
        rgEditPhoneUser.setOnCheckedChangeListener { _, _ -> updateAlarmFieldVisibility() }
        observePhoneInput()
    }

    private fun bindSaveButton() {
        binding.includeBtnEditFieldAction.setOnClickListener {
            onSaveClicked()
        }
    }

    private fun setSaveEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            binding.includeBtnEditFieldAction.alpha = 1.0f
            binding.includeBtnEditFieldAction.isEnabled = true
        } else {
            binding.includeBtnEditFieldAction.alpha = 0.3f
            binding.includeBtnEditFieldAction.isEnabled = false
        }
    }

    private fun updateAlarmFieldVisibility() {
        if (isAlarmSwitchChecked) {
            binding.tvEditTextTitle.visibility = View.VISIBLE
            binding.tilEditField.visibility = View.VISIBLE
            binding.etlEditField?.requestFocus()
            binding.etlEditField.apply {
                // The "+" prefix lets the text parse with no region, and setting the text fires
                // textChanges, which revalidates.
                setText(getPhoneWithPrefix())
                setSelection(text?.length ?: 0)
            }
        } else {
            binding.tvEditTextTitle.visibility = View.GONE
            binding.tilEditField.visibility = View.GONE
            // With the phone field hidden, save is enabled without validation.
            setSaveEnabled(true)
        }
    }

    private fun populateFields() {
        // The radio listener is already attached, so checking a button that changes state runs
        // updateAlarmFieldVisibility again.
        updateAlarmFieldVisibility()

        if (user.isCallOnAlarm) {
            binding.rbEditPhoneUser0.isChecked = true
        } else {
            binding.rbEditPhoneUser1.isChecked = true
        }
    }

    private fun showErrorWithRetry(message: String? = null, retry: () -> Unit) {
        changeToFailWindow(retry, message)
    }

    var disposables = CompositeDisposable()
        private set

    private fun requestSave(user: User) {
        // only failed server replies reach onNext
        disposables.add(SubscriptionRegistry.userUpdates.timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { serverReply ->
                serverReply.failed()
            }
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    showErrorWithRetry() { changeWindowAndReload(user) }
                },
                onNext = { serverReply ->
                    disposables.dispose()
                    showErrorWithRetry(serverReply.getLocalizedErrorDescription(requireContext())) {
                        // The retry shows the process window again and resends the same partial
                        // user.
                        changeToProcessWindow()
                        reloadUser(user)
                    }
                }
            ))
    }

    private fun subscribeUserUpdates(user: User) {
        // waits for an update of this user that carries the requested change
        disposables.add(EntityLabs.usersLab.updatedItems().timeout(20, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .filter {
                // The index is the only key used to match updates to this user.
                it.value.index == user.index
            }.filter {
                // Compares the dialog's original user, not the partial request, against the pushed
                // state.
                val newUser = it.value
                // pairChangeFilter decides whether the update already reflects the request; other
                // updates are dropped until the timeout.
                return@filter pairChangeFilter.test(Pair(this.user, newUser))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    showErrorWithRetry { changeWindowAndReload(user) }
                },
                onNext = {
                    disposables.dispose()
                    changeToSuccessWindow()
                }
            ))
    }

    /**
     * A disposed CompositeDisposable disposes anything added later, so a fresh one is needed. Both
     * listeners subscribe before the command is sent, so a fast reply is not missed.
     */
    private fun reloadUser(user: User) {
        disposables.dispose()
        disposables = CompositeDisposable()
        subscribeUserUpdates(user)
        requestSave(user)
        val command = WebSocketCommandBuilder.updateUser(user)
        WebSocketManager.sendCommand(command)
    }

    private fun getPhoneWithPrefix(): String {
        val phone = user.phoneNumber
        return if (phone.isNullOrBlank()) "+" else "+$phone"
    }

    private fun buildUserFromForm(user: User): User {
        // Every "+" is removed. For example, stored "15551234" and text "+15551234" gives null,
        // and so does any text when the alarm button is off.
        val phoneInput = binding.etlEditField.text.toString()
            .replace("+", "").let {
                if (it == user.phoneNumber || !isAlarmSwitchChecked) null else it
            }
        val isUserCallOnAlarm = binding.rbEditPhoneUser0.isChecked
        // The enum is set only when the radio choice differs from the stored flag; otherwise the
        // field stays null.
        val userCallOnAlarm = if (user.isCallOnAlarm != isUserCallOnAlarm) {
            if (isUserCallOnAlarm) User.CallOnAlarm.Enabled
            else if (!isUserCallOnAlarm) User.CallOnAlarm.Disabled
            else null
        } else null
        // Only index and the changed fields are filled, so this object is an update request, not a
        // full user.
        return User(
            index = user.index,
            callOnAlarm = userCallOnAlarm?.value,
            phoneNumber = phoneInput
        )
    }

    /**
     * Stops pending waits so no result handler reaches the destroyed view.
     */
    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        populateFields()
    }
}
