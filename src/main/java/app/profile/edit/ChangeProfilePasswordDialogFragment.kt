/*
 * A dialog that lets the user pick a new password, checks it live against five rules, hashes it
 * and sends a profile holding just the id and hash to the account server. newInstance stores the
 * profile as JSON and an employee flag in the arguments, and onViewCreated reads them back into
 * fields. The profile's shouldChangePassword flag decides two things: whether a successful save
 * opens the device-management screen, and whether dismissing the dialog logs the user out to the
 * login screen. Server errors and failed requests show a fail window whose retry resends the same
 * UserWeb, so the hash is not computed again.
 */
package app.profile.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.auth.AuthorizedUser
import app.auth.InputValidator
import app.auth.JsonUtil
import app.login.ui.PasswordField as passwordField
import app.network3.RestApiServerConnectivityManager
import app.profile.PasswordHasher
import app.profile.RequirementView as requirementView
import app.session.UserSession
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonViolet
import org.dorbezo.mss.R
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.model.response.RestResponse
import org.dorbezo.mss.model.response.ServerResponseError
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.dorbezo.mss.remoteConfig.UserLoginActivity
import retrofit2.Response

class ChangeProfilePasswordDialogFragment : BaseComposeDialogFragment() {
    // Main component UI  interactions

    private val _isLoading = mutableStateOf(false)
    /**
     * Read from the arguments in onViewCreated; it only switches the dialog title and the submit
     * button's label between registration and update wording.
     */
    private val _isEmployee = mutableStateOf(false)
    /**
     * Assigned in onViewCreated, so dismissDialog and the submit path must run after the view
     * exists, or the lateinit access throws.
     */
    private lateinit var userStateBeforeChange: UserWeb


    /**
     * Switches to the processing window before any work, then builds a UserWeb from just the
     * original id and the new hash. If the arguments could not be parsed, that id is the -1
     * fallback.
     */
    private fun requestPasswordChangeState(password: String) {
        changeToProcessingWindow()
        val userData = userStateBeforeChange
        val userID = userData.id
        // The hash is made once here; the retry paths reuse the resulting userWeb rather than
        // calling this method again.
        val hashedPassword = PasswordHasher.hashPassword(password)
        val modifiedProfile = UserWeb(id = userID, hashedPassword = hashedPassword)
        updateServerProfile(modifiedProfile)
    }

    private fun updateServerProfile(userWeb: UserWeb) {
        // The request runs only inside the token callback and is registered with disposables; the
        // two callbacks below split success from transport failure.
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(disposables,
                {
                    // The password update is sent through createUser, with the token and the
                    // id-plus-hash profile.
                    it.createUser(token, userWeb)
                }, { response ->
                    handleDataSaveResponse(response, userWeb)
                }, {
                    handleRequestFailure(userWeb)
                }
            )
        }
    }

    private fun handleDataSaveResponse(
        response: Response<RestResponse<Boolean>>?,
        userWeb: UserWeb
    ) {
        // A null response does nothing here, so whatever window is showing stays as it is.
        response?.let {
            // An error object in the body counts as failure even on a delivered response; a
            // missing body yields a null error and is treated as success.
            val error = it.body()?.error
            if (error != null) {
                handleError(error, userWeb)
            } else {
                // Credentials are stored before navigating, so the session already holds the new
                // hash when the next screen starts.
                updateStoredUserCredentials(userWeb)
                proceedAfterSuccess()
            }
        }
    }

    private fun handleError(serverResponseError: ServerResponseError, userWeb: UserWeb) {
        // The server's localized description becomes the fail window's title, and the retry
        // resends the same profile.
        serverResponseError.getLocalizedDescription(requireContext()).let { errorMessage ->
            changeToFailWindow(
                onRepeatAction = {
                    processServerData(userWeb)
                },
                title = errorMessage
            )
        }
    }

    private fun handleRequestFailure(userWeb: UserWeb) {
        changeToFailWindow(
            onRepeatAction = {
                processServerData(userWeb)
            }
        )
    }

    /**
     * Shared retry step for both failure paths: show processing again, then repeat the identical
     * request.
     */
    private fun processServerData(userWeb: UserWeb) {
        changeToProcessingWindow()
        updateServerProfile(userWeb)
    }

    private fun updateStoredUserCredentials(webModel: UserWeb) {
        // Keeps the login from the stored session (null if none is stored) and pairs it with the
        // new hash, replacing the saved password.
        val userCredential =
            UserLogin(UserSession.getUser(requireContext())?.login, webModel.hashedPassword)
        UserSession.setUser(requireContext(), userCredential)
    }

    private fun proceedAfterSuccess() {
        (userStateBeforeChange.shouldChangePassword == true).let { shouldNavigate ->
            if (shouldNavigate) {
                navigateProfileManagement()
            } else {
                changeToSuccessWindow()
            }

        }
    }

    private fun navigateProfileManagement() {
        val intent = Intent(
            context?.applicationContext,
            ManageableDevicesActivity::class.java,
        )
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to this dialog or
        // the screens under it.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun dismissDialog() {
        // A user under a forced password change who closes the dialog without saving is sent to
        // login instead of staying in the app.
        if (userStateBeforeChange.shouldChangePassword == true) {
            navigateToLogin()
        } else {
            super.dismissDialog()
        }
    }

    private fun navigateToLogin() {
        // The session is cleared before login starts, and the email is passed under "pastLoginKey"
        // for that screen.
        UserSession.clear2(requireContext())
        val intent = Intent(
            context?.applicationContext,
            UserLoginActivity::class.java,
        )
        intent.putExtra("pastLoginKey", userStateBeforeChange.email)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    @Composable
    private fun PasswordCreationView() {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(space = 16.dp, alignment = Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.feature_create_new_password_title),
                style = MaterialTheme.typography.bodyLarge
            )
            // rememberSaveable keeps the typed text and the error flag across configuration
            // changes.
            val password = rememberSaveable {
                mutableStateOf("")
            }
            val showInvalidPassword = rememberSaveable {
                mutableStateOf(false)
            }

            // checking if password is valid
            val lowerCaseValid = InputValidator.hasLowerCase(password.value)
            val latinValid = InputValidator.hasLetterAndNoCyrillic(password.value)
            val digitValid = InputValidator.hasDigit(password.value)
            val upperCaseValid = InputValidator.hasUpperCase(password.value)
            val minLengthValid = InputValidator.isMinLength(password.value)
            // All five checks must pass; any single false keeps the button disabled and blocks
            // submission from the keyboard action.
            val isPasswordValid =
                digitValid && latinValid && lowerCaseValid && upperCaseValid && minLengthValid
            Column {
                val focusManager = LocalFocusManager.current
                passwordField(value = password.value,
                    isError = showInvalidPassword.value,
                    onValueChange = {
                        password.value = it
                        showInvalidPassword.value = (!isPasswordValid)
                    },
                    onAction = {
                        focusManager.clearFocus()
                        if (isPasswordValid) {
                            // The keyboard action submits only a valid password, after clearing
                            // focus.
                            requestPasswordChangeState(password.value)
                        }
                    },
                    showIcon = _isLoading.value
                )
                Text(
                    text = stringResource(R.string.feature_password_validation_title) + ":",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The two weighted columns split the five requirement rows three and two, each row
                // showing whether its check currently passes.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.weight(1f)) {
                        requirementView(
                            text = stringResource(R.string.feature_password_validation_more_symbols),
                            flag = minLengthValid
                        )
                        requirementView(
                            text = stringResource(R.string.feature_password_validation_exist_number),
                            flag = digitValid
                        )
                        requirementView(
                            text = stringResource(R.string.feature_password_validation_exist_uppercase),
                            flag = upperCaseValid
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        requirementView(
                            text = stringResource(R.string.feature_password_validation_exist_lowercase),
                            flag = lowerCaseValid
                        )
                        requirementView(
                            text = stringResource(R.string.feature_password_validation_exist_latin),
                            flag = latinValid
                        )
                    }
                }
            }

            // Enabled only for a valid password, and disabled separately while _isLoading is true.
            ButtonViolet(
                text = stringResource(if (_isEmployee.value) R.string.feature_login_sign_up else R.string.base_button_save),
                enabled = isPasswordValid,
                disabled = _isLoading.value,
                onClick = {
                    requestPasswordChangeState(password.value)
                })
        }
    }

    private fun setLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    override fun getDialogTitle(context: Context): String {
        return context.getString(
            if (_isEmployee.value) R.string.base_registration else R.string.feature_password_update_header,
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give an empty string; if parsing yields null, a placeholder UserWeb
        // with id -1 is used so the lateinit field is always set.
        val userProfileValue =
            JsonUtil.fromJsonOrNull(requireArguments().getString(TAG, ""), UserWeb::class.java)
        userStateBeforeChange = userProfileValue ?: UserWeb(id = -1)
        // A missing key reads as false, so the update wording is the default.
        _isEmployee.value = requireArguments().getBoolean("EMPLOYEE_LOGIN_KEY")
        setLoading(false)
    }


    @Composable
    override fun MainContent() {
        PasswordCreationView()
    }

    companion object {
        private const val TAG: String = "Profile"
        /**
         * Stores the profile JSON under TAG and the employee flag under "EMPLOYEE_LOGIN_KEY";
         * onViewCreated reads these exact keys, so both sides must change together.
         */
        fun newInstance(
            userProfile: UserWeb, isEmployeeLogin: Boolean = false
        ): ChangeProfilePasswordDialogFragment {
            val fragment = ChangeProfilePasswordDialogFragment()
            val bundle = Bundle()
            bundle.putString(TAG, JsonUtil.toJson(userProfile))
            bundle.putBoolean("EMPLOYEE_LOGIN_KEY", isEmployeeLogin)
            fragment.arguments = bundle
            return fragment
        }
    }
}
