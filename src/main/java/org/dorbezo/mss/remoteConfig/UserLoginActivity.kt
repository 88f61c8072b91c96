/*
 * Runs the e-mail and password sign-in. The Compose form collects input, login hashes the password
 * and calls LoginViewModel, and on success the credentials are stored, a token is obtained, the
 * login is logged and the profile is fetched. Loading and error state live in activity fields that
 * the composables read, so every path that ends the flow must reset isLoading, as showError and
 * fetchUserInfo do. All account-server calls share one CompositeDisposable, which is disposed in
 * onDestroy.
 */
package org.dorbezo.mss.remoteConfig

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.auth.AuthorizedUser
import app.auth.InputValidator
import app.login.ui.EmailField
import app.login.ui.Logo
import app.login.ui.PasswordField
import app.network3.RestApiServerConnectivityManager
import app.profile.PasswordHasher
import app.profile.edit.ChangeProfilePasswordDialogFragment
import app.session.UserSession
import app.theme.AppTheme
import app.theme.StyledModifiers.gradientBackground
import auth.LoginViewModel
import commondialogs.ButtonViolet
import commondialogs.DialogHelper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import org.dorbezo.mss.SplashActivity
import org.dorbezo.mss.model.LogUserEvent
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.profile.RestorePasswordActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.dorbezo.mss.views.profile.RegistrationActivity

/**
 * The login screen. A successful login goes on as SplashActivity does with stored credentials: an
 * unverified e-mail opens RegistrationActivity, a forced password change opens its dialog, and
 * otherwise the panel list opens. The "pastLoginKey" extra pre-fills the e-mail.
 */
class UserLoginActivity : AppCompatActivity() {

    /**
     * Passed to every account-server request made here and disposed in onDestroy, which ties those
     * requests to the activity's life.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept as activity-level state rather than remembered state so that callbacks outside the
     * composition can set it. It is true from login until the profile reply or showError, and it
     * feeds the button's disabled flag and the password field's icon.
     */
    private val isLoading = mutableStateOf(false)
    /**
     * Error text under the password field, where null means no error; it is cleared by any edit of
     * either field and at the start of each login.
     */
    private val loginError = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        supportActionBar?.hide()

        // A missing extra leaves the e-mail field empty.
        val pastLogin = intent.getStringExtra("pastLoginKey") ?: ""

        setContent {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                MainContent(pastLogin)
            }
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The credentials are stored once the server accepts them, as sign-up does.
     */
    private fun login(viewModel: LoginViewModel, email: String, password: String) {
        // Loading is set before the request so the form reflects it at once, and any earlier error
        // is cleared.
        isLoading.value = true
        loginError.value = null
        // Only the hash of the password goes into UserLogin, and this same object is what
        // UserSession stores and what registration receives.
        val user = UserLogin(email, PasswordHasher.hashPassword(password))
        // On success the accepted credentials are saved before a token is requested, and if no
        // token can be had the generic error is shown. With a token, the login event is sent
        // without waiting for its result and the profile fetch starts. A rejected login shows the
        // credentials error.
        viewModel.login(user, onSuccess = {
            UserSession.setUser(applicationContext, user)
            AuthorizedUser.requireToken({ showError(null) }) { token ->
                logUserLogin(token)
                fetchUserInfo(token, user)
            }
        }, onFail = {
            showError(getString(R.string.feature_login_error_credentials))
        })
    }

    /**
     * Loads the user's fields listed in SplashActivity.userFields. A reply without a result shows
     * the server's localized error, or the generic title when none is given; a failed request also
     * shows the generic title.
     */
    private fun fetchUserInfo(token: String, user: UserLogin) {
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables,
            { it.getMe(token, SplashActivity.userFields) },
            { response ->
                isLoading.value = false
                val userWeb = response.body()?.result
                if (userWeb == null) {
                    showError(response.body()?.error?.getLocalizedDescription(this))
                } else {
                    handleUserInfo(userWeb, user)
                }
            },
            { showError(null) }
        )
    }

    /**
     * Stores the profile, then takes one next step in priority order: unverified e-mail, then
     * forced password change, then the panel list, which opens only after refreshRole calls back.
     * A null isVerifiedEmail counts as unverified, so it opens registration even when
     * shouldChangePassword is true.
     */
    private fun handleUserInfo(userWeb: UserWeb, user: UserLogin) {
        UserSession.setWebUser(applicationContext, userWeb)
        when {
            userWeb.isVerifiedEmail != true -> openRegistration(user)

            // This screen stays open under the dialog, and isLoading was already reset by
            // fetchUserInfo.
            userWeb.shouldChangePassword == true -> DialogHelper.showDialogFragment(
                ChangeProfilePasswordDialogFragment.newInstance(userWeb),
                supportFragmentManager
            )

            else -> AuthorizedUser.refreshRole(userWeb.alarmStationId) { openPanelsList() }
        }
    }

    /**
     * Records the login on the server; both the result and any error are ignored.
     */
    private fun logUserLogin(token: String) {
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables,
            { it.sendUserEvent(token, LogUserEvent.Login.value) },
            {},
            {}
        )
    }

    /**
     * A null message, when the server gave no reason, shows the generic error title.
     */
    private fun showError(message: String?) {
        // Every failure path goes through here, so the form always leaves the loading state.
        isLoading.value = false
        loginError.value = message ?: getString(R.string.base_error_title)
    }

    private fun openRegistration(user: UserLogin) {
        // Clearing the task leaves neither this screen nor anything under it on the back stack.
        startActivity(RegistrationActivity.createIntent(this, user).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    private fun openPanelsList() {
        // Uses the same flags as openRegistration, so Back from the panel list does not return to
        // the login screen.
        startActivity(Intent(applicationContext, ManageableDevicesActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    /**
     * Without KEY_UNVERIFIED_USER the registration screen starts at its sign-up form.
     */
    private fun openSignUp() {
        startActivity(Intent(this, RegistrationActivity::class.java))
    }

    private fun openRestorePassword() {
        startActivity(Intent(this, RestorePasswordActivity::class.java))
    }

    /**
     * The field values are rememberSaveable, so typed text survives recreation, while loading and
     * error come from the activity fields.
     */
    @Composable
    private fun MainContent(pastLogin: String) {
        AppTheme {
            val viewModel = viewModel<LoginViewModel>()
            // The extra only seeds the first value; after recreation the saved value wins.
            val email = rememberSaveable { mutableStateOf(pastLogin) }
            val password = rememberSaveable { mutableStateOf("") }
            val focusManager = LocalFocusManager.current
            // Gates both the button and the keyboard Done action
            val isValid = InputValidator.isValidEmail(email.value) && password.value.isNotBlank()

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .gradientBackground()
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Logo(Modifier.padding(16.dp))
                Text(
                    text = stringResource(R.string.feature_login_sign_in),
                    style = MaterialTheme.typography.headlineLarge
                )
                // Editing either field clears the error, so the error state disappears as soon as
                // the user changes the input.
                EmailField(
                    value = email.value,
                    onValueChange = {
                        email.value = it
                        loginError.value = null
                    },
                    onAction = { focusManager.moveFocus(FocusDirection.Down) }
                )
                // Done on the keyboard drops focus and signs in the same way the button does, but
                // only when the form is valid.
                PasswordField(
                    value = password.value,
                    onValueChange = {
                        password.value = it
                        loginError.value = null
                    },
                    onAction = {
                        focusManager.clearFocus()
                        if (isValid) {
                            login(viewModel, email.value, password.value)
                        }
                    },
                    isError = loginError.value != null,
                    supportingText = loginError.value,
                    showIcon = isLoading.value
                )
                Text(
                    text = stringResource(R.string.feature_login_forgot_password),
                    modifier = Modifier
                        .align(Alignment.End)
                        .clickable { openRestorePassword() },
                    color = MaterialTheme.colorScheme.secondary,
                    textDecoration = TextDecoration.Underline,
                    style = MaterialTheme.typography.bodyMedium
                )
                // enabled follows input validity and disabled follows loading; a tap drops focus
                // before signing in.
                ButtonViolet(
                    text = stringResource(R.string.feature_login_sign_in),
                    enabled = isValid,
                    disabled = isLoading.value
                ) {
                    focusManager.clearFocus()
                    login(viewModel, email.value, password.value)
                }
                Row {
                    Text(
                        text = stringResource(R.string.feature_login_not_member_comment),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = stringResource(R.string.feature_login_sign_up),
                        modifier = Modifier.clickable { openSignUp() },
                        color = MaterialTheme.colorScheme.secondary,
                        textDecoration = TextDecoration.Underline,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
