/*
 * Shows a dialog where one User's mobile-app permission is picked with radio buttons and a login
 * is typed in, then sends only the changed fields to the server over a WebSocket. newInstance sets
 * the user. onViewCreated copies its values into Compose state, which MainContent shows and edits.
 * On save, needsSave validates the input and buildUserToSave makes a partial User. saveUser then
 * subscribes for the reply before it sends the command. The reply or a 20-second timeout switches
 * to a success or fail window, and the fail window's retry action repeats the same save.
 */
package dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.auth.InputValidator
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.theme.ThemeColors
import commondialogs.BaseComposeDialogFragment
import commondialogs.CancelButton
import commondialogs.ButtonViolet as ContainedButton
import devices.dialogfragment.RadioButtonWithHintV2 as RadioButtonItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import org.dorbezo.mss.model.User

class EditMobileAppDialog : BaseComposeDialogFragment() {

    /**
     * Holds the selected User.MobileApp value; it stays null until onViewCreated fills it.
     */
    private val selectedAppAllowed = mutableStateOf<Int?>(null)
    private val maksLogin = mutableStateOf<String?>(null)
    /**
     * Drives isError on the login field; only needsSave changes it.
     */
    private val loginWarningShown = mutableStateOf(false)

    /**
     * Must be set through newInstance before onViewCreated runs, or reading this lateinit field
     * throws.
     */
    private lateinit var user: User

    override fun getDialogTitle(context: Context): String =
        context.getString(
            R.string.feature_panel_user_mobile_app_name
        )

    companion object {
        fun newInstance(user: User) = EditMobileAppDialog().apply {
            this.user = user
        }
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Null values from the user become 0 and an empty string, so the radio group and text
        // field always start with a concrete value.
        selectedAppAllowed.value = user.mobileAppAllowed ?: 0
        maksLogin.value = user.maksMobileLogin ?: ""
    }

    @Composable
    override fun MainContent() {
        Column {
            Spacer(Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.feature_panel_user_mobile_app_comment),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(16.dp))

            // Draws one radio button per enum entry; a button shows as selected when its entry's
            // value equals the state.
            User.MobileApp.values().forEach { appAllowed ->
                RadioButtonItem(
                    selected = selectedAppAllowed.value == appAllowed.value,
                    name = stringResource(appAllowed.nameRes),
                    onClick = { selectedAppAllowed.value = appAllowed.value })
            }
        }

        val accentColor = MaterialTheme.colorScheme.primary

        // Every keystroke is written straight into maksLogin; the field shows an error only after
        // a failed save attempt.
        TextField(value = maksLogin.value ?: "",
            colors = TextFieldDefaults.colors(
                focusedContainerColor = ThemeColors.colorSlate,
                unfocusedContainerColor = ThemeColors.colorSlate,
                disabledContainerColor = ThemeColors.colorSlate,
                errorContainerColor = ThemeColors.colorSlate,
                cursorColor = accentColor,
                focusedIndicatorColor = accentColor,
                unfocusedIndicatorColor = accentColor,
                disabledIndicatorColor = accentColor
            ), onValueChange = {
                maksLogin.value = it
            }, textStyle = MaterialTheme.typography.bodyMedium,
            label = {
                Text(
                    text = stringResource(
                        R.string.feature_panel_user_mobile_app_controller_maks_log
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }, keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email
            ), isError = loginWarningShown.value, modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(16.dp))

        // Save is enabled only while the login or the app choice differs from the user's stored
        // values.
        ContainedButton(
            text = stringResource(R.string.base_button_save),
            enabled = maksLogin.value != user.maksMobileLogin || selectedAppAllowed.value != user.mobileAppAllowed,
            disabled = false,
            onClick = ::validateAndSave
        )
        Spacer(Modifier.height(16.dp))

        CancelButton(
            text = stringResource(R.string.base_button_cancel),
            enabled = true,
            disabled = false,
            onClick = ::dismissDialog
        )

        Spacer(Modifier.height(16.dp))
    }

    /**
     * Clears any old warning first. It returns false when nothing changed, and also when Allowed
     * is chosen with a login that fails the email check. In that second case it sets the warning,
     * so the dialog stays open with the field marked.
     */
    private fun needsSave(user: User): Boolean {
        var validationFailed = false

        loginWarningShown.value = false

        val login = maksLogin.value
        val appAllowed = selectedAppAllowed.value

        val loginChanged = login != user.maksMobileLogin
        val appChanged = appAllowed != user.mobileAppAllowed

        if (!loginChanged && !appChanged) return false

        // The login is checked only when the app is allowed; any other choice accepts any login,
        // including an empty one.
        if (appAllowed == User.MobileApp.Allowed.value && !InputValidator.isValidEmail(login)) {
            validationFailed = true
            loginWarningShown.value = true
        }

        return !validationFailed
    }

    private fun validateAndSave() {
        if (needsSave(user)) {
            saveAndDismiss(buildUserToSave())
        }
    }

    // Unchanged fields stay null; a cleared login is sent as an empty string
    private fun buildUserToSave(): User {
        val allowed = if (selectedAppAllowed.value == user.mobileAppAllowed)
            null
        else selectedAppAllowed.value

        val maksName =
            if (!user.maksMobileLogin.isNullOrBlank() && maksLogin.value.isNullOrBlank()) ""
            else if (maksLogin.value != user.maksMobileLogin) {
                if (maksLogin.value.isNullOrBlank()) null else maksLogin.value
            } else null

        // The result carries only index and the changed fields, so the server can tell which
        // values to update.
        return User(
            index = user.index, mobileAppAllowed = allowed, maksMobileLogin = maksName
        )
    }

    private fun saveAndDismiss(user: User) {
        // Switches to the processing window before the network work starts.
        changeToProcessingWindow()
        saveUser(user)
    }

    private fun saveUser(user: User) {
        // Drops any reply listener left from an earlier attempt, so a retry is not handled twice.
        // A new composite is needed because a disposed CompositeDisposable disposes anything added
        // to it right away.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Subscribes before sending, so the listener is already in place when the reply comes.
        waitForSaveReply(user)

        val command = WebSocketCommandBuilder.updateUser(user)

        WebSocketManager.sendCommand(command)
    }

    private fun waitForSaveReply(user: User) {
        // Handles only the first userUpdates event or a timeout after 20 seconds. Both paths
        // dispose the composite so later events are ignored, and both error paths offer a retry
        // that resends the same user.
        disposables.add(
            SubscriptionRegistry.userUpdates.timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        disposables.dispose()
                        showErrorMessage(
                            action = {
                                changeToProcessingWindow()
                                saveUser(user)
                            }
                        )
                    }, onNext = { response ->
                        disposables.dispose()
                        if (response.failed()) {
                            // A failed server reply shows its own localized description; the
                            // timeout path passes no message.
                            showErrorMessage(
                                action = {
                                    changeToProcessingWindow()
                                    saveUser(user)
                                }, errorMessage = response.getLocalizedErrorDescription(
                                    requireContext()
                                )
                            )
                        } else changeToSuccessWindow()
                    }
                )
        )
    }

    /**
     * Every error path passes through here, so the fail window gets its retry action and optional
     * text in one place.
     */
    private fun showErrorMessage(action: () -> Unit, errorMessage: String? = null) {
        changeToFailWindow(action, errorMessage)
    }
}
