/*
 * Lets the user edit one field of a user (a PIN, the full name or a share login), then sends the
 * change over the WebSocket and waits for the result. create() supplies the dialog data, and
 * onViewCreated wires the buttons and binds the views. Each text change re-runs isValidInput to
 * enable or disable the action button. A click builds a partial User and goes through
 * dispatchAction to saveField, which opens two subscriptions in the shared disposables before
 * sending the command. The first subscription to react disposes the whole set and shows either the
 * success window or a fail window that retries the save.
 */
package dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.annotation.StringRes
import app.auth.InputValidator
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import com.jakewharton.rxbinding4.widget.textChanges
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import app.binding.EditFieldDialogBinding as DialogEditFieldUserGeneralBinding
import org.dorbezo.mss.model.User
import java.util.concurrent.TimeUnit

class EditUserFieldDialog : BaseDialogFragment(R.layout.dialog_edit_field_user_general) {

    /**
     * The maxLength value does two jobs: it is the input length filter and the exact PIN length
     * that validation requires. predicateChanges receives the pair of users (the one sent, the one
     * notified) and decides whether a notification confirms the edit.
     */
    data class UserFieldDialogData(
        @StringRes val titleRes: Int,
        @StringRes val cancelButtonRes: Int,
        @StringRes val actionButtonRes: Int,
        val maxLength: Int,
        val typeVariation: Int,
        val currentValue: String,
        val bottomHintRes: Int? = null,
        val topHintRes: Int? = null,
        val fieldTitleRes: Int? = null,
        val user: User,
        val fieldType: FieldType,
        val predicateChanges: Predicate<Pair<User, User>>
    )

    enum class FieldType {
        PinAdd,
        PinEdit,
        FullNameEdit,
        UserShare
    }

    companion object {
        /**
         * dialogData is set only here. A fragment that Android recreates on its own arrives
         * without it, and onViewCreated dismisses it.
         */
        fun create(dialogData: UserFieldDialogData): EditUserFieldDialog {
            return EditUserFieldDialog().also { it.dialogData = dialogData }
        }
    }

    private val binding by viewBinding(DialogEditFieldUserGeneralBinding::bind)

    /**
     * This field is readable from outside but replaced only by saveField. Both result
     * subscriptions of one save share it, so disposing it cancels both.
     */
    var disposables = CompositeDisposable()
        private set
    private lateinit var dialogData: UserFieldDialogData

    private fun bindDialogViews() {
        bindNumericFields()
        binding.etlEditField.requestFocus()
        binding.includeBtnEditFieldAction.setText(dialogData.actionButtonRes)
        binding.includeBtnEditFieldCancel.setText(dialogData.cancelButtonRes)

        // Assigning this array replaces any filters from the layout with a single length limit.
        val filterArray: Array<InputFilter?> = arrayOfNulls(1)
        filterArray[0] = InputFilter.LengthFilter(dialogData.maxLength)
        binding.etlEditField.filters = filterArray
        binding.etlEditField.inputType = dialogData.typeVariation
        binding.etlEditField.setText(dialogData.currentValue)
        // The cursor goes to the end of the prefilled value. An empty or null text puts it at 0.
        binding.etlEditField.setSelection(binding.etlEditField.text?.length ?: 0)
    }

    private fun bindNumericFields() {
        binding.tvEditFieldTitle.setText(dialogData.titleRes)
        dialogData.fieldTitleRes?.let {
            binding.tvEditFieldFieldTitle.setText(it)
        }
        dialogData.bottomHintRes?.let {
            binding.tvEditFieldHint.setText(it)
        }
        dialogData.topHintRes?.let {
            binding.tvEditFieldHintTop.setText(it)
        }
    }
    @Suppress("SameParameterValue")
    private fun showErrorDialog(onCancel: () -> Unit, message: String? = null) {
        changeToFailWindow(onCancel, message)
    }

    /**
     * RxBinding's textChanges emits the current text when subscribed. The later setText in
     * bindDialogViews emits again, so the button state matches the prefilled value from the start.
     */
    private fun observeTextInput() {
        // Подписываемся на изменения текста
        binding.etlEditField.textChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                updateActionButton()
            })
    }

    private fun updateActionButton(){
        val fieldType = dialogData.fieldType
        val currentValueString = binding.etlEditField.text.toString()
        val index = dialogData.user.index
        // The copy carries only the index and the edited field, and every other property keeps the
        // User defaults. A blank PIN becomes -1, which isValidInput rejects for PinAdd.
        val userCopy = when (fieldType) {
            FieldType.PinAdd ->
                User(index = index, pinCode = if (!currentValueString.isBlank()) {
                    currentValueString.toInt()
                } else {
                    -1
                })
            FieldType.PinEdit ->
                User(index = index, pinCode = if (!currentValueString.isBlank()) {
                    currentValueString.toInt()
                } else {
                    -1
                })
            FieldType.FullNameEdit -> User(index = index, name = currentValueString)
            FieldType.UserShare -> User(index = index, maksMobileLogin = currentValueString)
        }

        // Включаем или выключаем кнопку
        val isEnableActionButton = isValidInput(fieldType, userCopy.copy(), currentValueString)
        // The disabled look is a dimmed alpha of 0.3, on top of isEnabled.
        binding.includeBtnEditFieldAction.isEnabled = isEnableActionButton
        if (isEnableActionButton) {
            binding.includeBtnEditFieldAction.alpha = 1f
        } else {
            binding.includeBtnEditFieldAction.alpha = 0.3f
        }
    }

    private fun subscribeNotifications(user: User) {
        // The timeout sits before the filters, so any users update restarts the 20 second window,
        // even one for another user. If 20 seconds pass with no item at all, the retry fail window
        // opens.
        disposables.add(EntityLabs.usersLab.updatedItems()
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(Schedulers.computation())
            .filter { notification ->
                val notifiedUser = notification.value
                (notifiedUser.index == user.index) &&
                    (notifiedUser.maksMobileLogin == user.maksMobileLogin ||
                        notifiedUser.pinCode == user.pinCode ||
                        notifiedUser.name == user.name)
            }
            .filter { notification ->
                dialogData.predicateChanges.test(Pair(user, notification.value))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    showErrorDialog(onCancel = {
                        changeToProcessWindow()
                        saveField(user)
                    })
                },
                onNext = {
                    disposables.dispose()
                    changeToSuccessWindow()
                }
            ))
    }

    private fun submitUser(user: User){
        // Only failed responses pass the filter, so a successful response is never handled here.
        // The notification subscription reports success instead.
        disposables.add(SubscriptionRegistry.userUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.failed() }
            .subscribeBy(
                onError = {
                    disposables.dispose()
                    showErrorDialog(onCancel = {
                        changeToProcessWindow()
                        saveField(user)
                    })
                },
                onNext = { wsResponse ->
                    disposables.dispose()
                    if (wsResponse.error == "324") {
                        // A failed response with error "324" is still treated as success. Any
                        // other failure shows its localized description with a retry.
                        changeToSuccessWindow()
                    } else {
                        val context = requireContext()
                        val localizedDescription = wsResponse.getLocalizedErrorDescription(context)
                        showErrorDialog(onCancel = {
                            changeToProcessWindow()
                            saveField(user)
                        }, localizedDescription)
                    }
                }
            ))
    }

    /**
     * Each retry from a fail window re-enters here with the same user.
     */
    private fun saveField(user: User) {
        // Сбрасываем старые подписки и создаем новые
        disposables.dispose()
        // A disposed CompositeDisposable disposes whatever is added to it later, so a fresh one is
        // needed before new subscriptions.
        disposables = CompositeDisposable()

        // Подписка на изменения пользователя
        subscribeNotifications(user)

        // Подписка на новые данные пользователя
        submitUser(user)

        // The command is sent only after both listeners exist, so replies to it can be observed.
        val command = WebSocketCommandBuilder.updateUser(user)
        WebSocketManager.sendCommand(command)
    }

    /**
     * Here is a worked case with maxLength 4. For PinAdd, "12" fails the length check and "" fails
     * the -1 check. For PinEdit, "" passes and "12" fails. For UserShare, the text must pass the
     * email check.
     */
    private fun isValidInput(fieldType: FieldType, userCopy: User, currentValue: String): Boolean {
        val validLengthPinCode = currentValue.length == dialogData.maxLength
        val isNotEmptyPinCode = if (currentValue.isBlank()) true else currentValue.length == dialogData.maxLength
        val isValidEmail = InputValidator.isValidEmail(currentValue)

        // The first clause applies to every field type: the copy's name must differ from the
        // current user's name. For FullNameEdit, that name must also not be blank.
        return (dialogData.user.name != userCopy.name && (!userCopy.name.isNullOrBlank() || fieldType != FieldType.FullNameEdit)) &&
                (userCopy.pinCode != -1 || fieldType != FieldType.PinAdd) &&
                (validLengthPinCode || fieldType != FieldType.PinAdd) &&
                (isNotEmptyPinCode || fieldType != FieldType.PinEdit) &&
                (isValidEmail || fieldType != FieldType.UserShare)
    }

    private fun dispatchAction(fieldType:FieldType, user: User) {
        changeToProcessWindow()
        when (fieldType) {
            FieldType.PinAdd -> saveField(user)
            FieldType.PinEdit -> saveField(user)
            FieldType.FullNameEdit -> saveField(user)
            FieldType.UserShare -> saveField(user)
        }
    }
    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * The copy is rebuilt from the current text and checked again, so a click acts only on input
     * that is valid at that moment.
     */
    private fun onActionClick(fieldType: FieldType, view: View) {
        val currentValueString = binding.etlEditField.text.toString()

        val index = dialogData.user.index
        val userCopy = when (fieldType) {
            FieldType.PinAdd ->
                User(
                    index = index, pinCode = if (!currentValueString.isBlank()) {
                        currentValueString.toInt()
                    } else {
                        -1
                    })
            FieldType.PinEdit ->
                User(
                    index = index, pinCode = if (!currentValueString.isBlank()) {
                        currentValueString.toInt()
                    } else {
                        -1
                    })
            FieldType.FullNameEdit -> User(index = index, name = currentValueString)
            FieldType.UserShare -> User(index = index, maksMobileLogin = currentValueString)
        }

        // Copies are passed so that the original copy is not shared with the validation or the
        // save.
        val isValidInput = isValidInput(fieldType, userCopy.copy(), currentValueString)

        if (isValidInput) {
            dispatchAction(fieldType, userCopy.copy())
        }
    }

    /**
     * Disposing here stops the pending result subscriptions from touching windows after the view
     * is gone.
     */
    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Sizing happens in onStart, where requireDialog() returns the dialog.
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This path is taken when the fragment was built without create().
        if (!::dialogData.isInitialized) {
            dismiss()
            return
        }
        val fieldType = dialogData.fieldType

        // Обработчики кнопок
        binding.ivEditFieldClose.setOnClickListener { this.onCloseClick(it) }
        binding.includeBtnEditFieldCancel.setOnClickListener { this.onCancelClick(it) }
        // fieldType is read once here, and every click uses it.
        binding.includeBtnEditFieldAction.setOnClickListener { this.onActionClick(fieldType, it) }

        // Наблюдаем за изменениями текста в поле ввода
        observeTextInput()

        // Устанавливаем начальные значения
        bindDialogViews()
    }
}
