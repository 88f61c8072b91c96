/*
 * Lets a user set a new password from a reset link, or shows an expired-link screen once the
 * link's expiry time has passed. The launching intent supplies the reset code, login and expiry
 * time, which are copied into fields and Compose state in onCreate before the UI is set. The form
 * hashes the typed password and sends it with the reset code to the account server. A successful
 * reply clears the session, stores the login with the new hashed password, and restarts at the
 * splash screen; any failure sets the error state that the password field displays. Network
 * subscriptions share one disposable bag that is released in onDestroy.
 */
package org.dorbezo.mss.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import commondialogs.ButtonViolet
import commondialogs.ButtonVioletNew
import app.network2.ServerConfig
import io.reactivex.rxjava3.disposables.CompositeDisposable as DisposableBag
import app.common.Environments
import app.login.ui.EmailField as LoginField
import app.login.ui.PasswordField as passwordField
import app.network3.RestApiServerConnectivityManager
import org.dorbezo.mss.R
import org.dorbezo.mss.SplashActivity
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.response.RestResponse
import org.dorbezo.mss.remoteConfig.UserLoginActivity
import app.profile.PasswordHasher
import app.profile.RequirementView
import app.session.UserSession
import app.signup.SupportSegment
import app.theme.AppTheme
import app.theme.ThemeColors.colorHaze as BackButtonColor
import app.theme.StyledModifiers.gradientBackground
import app.auth.InputValidator

/**
 * Hosts the reset screen; the mutableStateOf fields below are read by the composables, so changing
 * them from network callbacks redraws the form.
 */
class EnterNewPasswordActivity : AppCompatActivity() {

    /**
     * Collects the subscriptions made by connectToAccountServer so onDestroy can cancel them
     * together.
     */
    private val disposables = DisposableBag()

    /**
     * Reset code from the intent, sent unchanged with the new password; it stays empty if the
     * extra is absent.
     */
    private var code: String = ""
    /**
     * Expiry time compared against System.currentTimeMillis in MainContent; null means the link is
     * treated as still valid.
     */
    private val ttl = mutableStateOf<Long?>(null)
    /**
     * Together with errorMessage, drives the password field's error look and supporting text;
     * typing clears both.
     */
    private val hasError = mutableStateOf(false)
    private val errorMessage = mutableStateOf<String?>(null)
    /**
     * True while a request is in flight: shows the field's icon and disables the send button.
     */
    private val isLoading = mutableStateOf(false)
    /**
     * Login shown in the read-only login field at the top of the form.
     */
    private val login = mutableStateOf("")


    /**
     * Each extra falls back to the current value when missing, so a missing extra never overwrites
     * what is already set; a ttl that is not a valid number, such as "abc", also keeps the old
     * value, which starts as null.
     */
    private fun readIntentExtras(intent: Intent) {
        code = intent.getStringExtra("code") ?: code
        login.value = intent.getStringExtra("login") ?: login.value
        ttl.value = intent.getStringExtra("ttl")?.toLongOrNull() ?: ttl.value
    }

    private fun hideActionBar() {
        supportActionBar?.hide()
    }

    /**
     * Uses the saved environment key if there is one, otherwise the key of the last configured
     * environment, and switches to it before any request is made.
     */
    private fun initEnvironment() {
        val savedEnvironment = ServerConfig.currentEnvironmentKey(this)
            ?: Environments.getEnvironments().last().keyValue
        ServerConfig.switchEnvironment(this, savedEnvironment)
    }


    /**
     * NEW_TASK with CLEAR_TASK drops this screen and everything under it, so back from login
     * cannot return to a used reset form.
     */
    private fun openLogin(context: Context) {
        val intent = Intent(context, UserLoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Same task clearing as openLogin, so the splash screen becomes the only activity after a
     * reset or a back press from the task root.
     */
    private fun openSplash() {
        val intent = Intent(applicationContext, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    private fun hideLoading() {
        isLoading.value = false
    }

    /**
     * Only an explicit result of true counts as success; a null body or a false result falls
     * through to a generic error with no message.
     */
    private fun handleResponse(response: RestResponse<Boolean>?, newPassword: String) {
        if (response?.result == true) {
            // The old session is cleared before the new credentials are stored, so the splash
            // screen starts with just the updated user.
            UserSession.clear2(applicationContext)

            // Reads the login from the intent again rather than from login state; with no login
            // extra, nothing is stored but the splash still opens.
            intent.getStringExtra("login")?.let { login ->
                loginUser(login, newPassword)
            }

            openSplash()
        } else {
            showError()
        }
    }

    /**
     * The password stored here is the hashed value handed down from submitNewPassword, not the
     * typed text.
     */
    private fun loginUser(login: String, password: String) {
        UserSession.setUser(applicationContext, UserLogin(login, password))
    }

    /**
     * The caller must pass an already hashed password; both the keyboard action and the send
     * button hash before calling.
     */
    private fun submitNewPassword(newPassword: String, resetCode: String) {
        showLoading()
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables, { accountServerApi ->
                accountServerApi.changePassword(newPassword, resetCode)
            },
            { response ->
                val body = response.body()

                // Loading is cleared before branching, so the spinner stops for both server errors
                // and success.
                hideLoading()

                // A server error object takes priority over the result flag and supplies a
                // localized message for the field.
                if (body?.error != null) {
                    showError(body.error?.getLocalizedDescription(this))
                } else {
                    handleResponse(body, newPassword)
                }
            },
            {
                // Transport or call failures give an error state with no message text.
                showError()
            }
        )
    }

    /**
     * A null message still marks the field as errored, just without supporting text.
     */
    private fun showError(message: String? = null) {
        hasError.value = true
        errorMessage.value = message
    }

    private fun showLoading() {
        isLoading.value = true // запустить спиннер
    }

    /**
     * Disposing before super cancels pending requests so their callbacks do not touch state of a
     * destroyed activity.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        initEnvironment()
        hideActionBar()
        // Extras are read before setContent so the first composition already sees the code, login
        // and expiry.
        readIntentExtras(intent)

        ServerConfig.currentEnvironmentKey(this)
            .let { key -> Environments.getEnvironments().find { it.keyValue == key } }
            ?: Environments.getEnvironments().last()

        setContent {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                MainContent()
            }
        }
    }

    /**
     * When this screen is the task root, for example when opened straight from a link, back goes
     * to the splash screen instead of closing the app.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            openSplash()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Recomputes every password rule from the current text on each recomposition, so the
     * requirement list and the button state always match what is typed.
     */
    @Composable
    private fun PasswordCreationView() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.feature_reset_password_header),
                style = MaterialTheme.typography.headlineLarge
            )
            Text(
                stringResource(R.string.feature_create_new_password_title),
                style = MaterialTheme.typography.bodySmall
            )
            // onValueChange ignores input, so the login can be seen but not edited.
            LoginField(
                value = login.value,
                onValueChange = {},
                isError = true
            )

            // Локальные состояния пароля через rememberSaveable
            var password by rememberSaveable { mutableStateOf("") }

            val hasLowercase = InputValidator.hasLowerCase(password)
            val isLatin = InputValidator.hasLetterAndNoCyrillic(password)
            val hasNumber = InputValidator.hasDigit(password)
            val hasUppercase = InputValidator.hasUpperCase(password)
            // Example: "abc12345" passes lowercase, digit and Latin but fails uppercase, so
            // isFormValid is false until a capital letter is added, whatever the length check
            // says.
            val hasEnoughSymbols = InputValidator.isMinLength(password)

            val isFormValid = hasNumber && isLatin && hasLowercase && hasUppercase && hasEnoughSymbols

            Column {
                val focusManager = LocalFocusManager.current

                // Поля ввода
                passwordField(
                    value = password,
                    onValueChange = {
                        // сбрасываем все ошибки
                        errorMessage.value = null
                        hasError.value = false
                        // разрешаем ввод всех символов
                        password = it
                    },
                    onAction = {
                        focusManager.clearFocus()
                        if (isFormValid) {
                            // Enter on the keyboard submits only when every rule holds; otherwise
                            // it just clears focus.
                            val hashedPassword = PasswordHasher.hashPassword(password)
                            submitNewPassword(hashedPassword, code)
                        }
                    },
                    isError = hasError.value,
                    supportingText = errorMessage.value,
                    showIcon = isLoading.value
                )

                Text(
                    stringResource(R.string.feature_password_validation_title) + ":",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall
                )

                // Two weighted columns split the five requirements three and two across equal
                // widths, each showing a met or unmet state.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.weight(1f)) {
                        RequirementView(
                            stringResource(R.string.feature_password_validation_more_symbols),
                            hasEnoughSymbols
                        )
                        RequirementView(
                            stringResource(R.string.feature_password_validation_exist_number),
                            hasNumber
                        )
                        RequirementView(
                            stringResource(R.string.feature_password_validation_exist_uppercase),
                            hasUppercase
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        RequirementView(
                            stringResource(R.string.feature_password_validation_exist_lowercase),
                            hasLowercase
                        )
                        RequirementView(
                            stringResource(R.string.feature_password_validation_exist_latin),
                            isLatin
                        )
                    }
                }
            }

            // enabled reflects the rules, while disabled blocks repeat taps during a request.
            ButtonVioletNew(
                text = stringResource(R.string.base_button_send),
                enabled = isFormValid,
                disabled = isLoading.value
            ) {
                val hashedPassword = PasswordHasher.hashPassword(password)
                submitNewPassword(hashedPassword, code)
            }
        }
    }

    /**
     * Shown instead of the form once the expiry time has passed; its only way forward is the login
     * screen.
     */
    @Composable
    private fun LinkExpiredView() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_title_logo),
                contentDescription = null,
                modifier = Modifier.padding(bottom = 32.dp),
                tint = MaterialTheme.colorScheme.outlineVariant
            )
            Text(
                stringResource(R.string.feature_invalid_link_title),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                stringResource(R.string.feature_invalid_link_comment),
                style = MaterialTheme.typography.bodyMedium
            )
            val context = LocalContext.current
            // Uses the composition's context, and openLogin clears the task, so this screen cannot
            // be returned to.
            ButtonViolet(
                modifier = Modifier.padding(vertical = 16.dp),
                text = stringResource(R.string.feature_to_authorization),
                enabled = true,
                disabled = false,
                onClick = {
                    openLogin(context)
                }
            )
            SupportSegment()
        }
    }

    @Composable
    private fun MainContent() {
        AppTheme {
            val fullSize = Modifier.fillMaxSize()
            val background = if (isSystemInDarkTheme()) {
                fullSize.gradientBackground()
            } else {
                fullSize.gradientBackground()
            }
            Column(
                modifier = background.padding(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Routes through onBackPressed so the back arrow follows the same task-root rule
                // as the system back key.
                Button(
                    onClick = { onBackPressed() },
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = BackButtonColor,
                        contentColor = MaterialTheme.colorScheme.secondary
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = null)
                }

                // The reset link is no longer valid once its expiry time has passed
                val expiresAt = ttl.value
                // Example: ttl 1000 with a current time of 2000 gives expired; ttl exactly equal
                // to now also counts as expired; a missing ttl never expires.
                val isLinkExpired = expiresAt != null && expiresAt <= System.currentTimeMillis()
                if (isLinkExpired) {
                    LinkExpiredView()
                } else {
                    PasswordCreationView()
                }
            }
        }
    }

    companion object
}
