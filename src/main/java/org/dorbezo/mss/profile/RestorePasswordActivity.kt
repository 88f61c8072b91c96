/*
 * Runs a two-step password reset screen: the user enters an email, `sendResetRequest` sends it
 * through `RestApiServerConnectivityManager`, and a response without an error switches to a
 * check-your-email screen. That screen offers a resend after a countdown. The activity keeps its
 * state in Compose `mutableStateOf` fields, so changes made by the network callbacks or by button
 * clicks recompose `MainContent`. `MainContent` picks the view from `screen`. The request
 * subscriptions are added to `disposables`, which is cleared in `onDestroy`.
 */
package org.dorbezo.mss.profile

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.InputValidator
import app.login.ui.EmailField as emailField
import app.login.ui.Logo as logo
import app.network2.ServerConfig
import app.network3.RestApiServerConnectivityManager
import app.profile.RestorePasswordSingletons
import app.signup.SupportSegment
import app.common.Environments.environments as ENVIRONMENTS
import app.theme.AppTheme
import app.theme.StyledModifiers.gradientBackground
import app.theme.ThemeColors
import androidx.activity.enableEdgeToEdge
import commondialogs.ButtonSemiTransparentNew
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.delay
import org.dorbezo.mss.R

/**
 * These fields belong to one activity instance and are not put in saved state, unlike the
 * `rememberSaveable` values in the views. A recreated activity therefore starts again on
 * ResetRequest with an empty email.
 */
class RestorePasswordActivity : AppCompatActivity() {

    /**
     * Receives every reset request made through `connectToAccountServer`, so one `dispose` in
     * `onDestroy` covers them all.
     */
    private val disposables = CompositeDisposable()
    private val screen = mutableStateOf(ResetScreen.ResetRequest)
    /**
     * `hasServerError` can be true while `serverErrorMessage` is null, which happens after a
     * network failure. The field then shows the error icon with only the local validation text, if
     * there is any.
     */
    private val hasServerError = mutableStateOf(false)
    private val serverErrorMessage = mutableStateOf<String?>(null)
    /**
     * Passed as `disabled` to both send buttons, so a request that is in flight blocks another
     * click.
     */
    private val isLoading = mutableStateOf(false)
    /**
     * Shared by both views, so the check-email screen shows the address that was sent, and editing
     * it returns the same text to the field.
     */
    private val email = mutableStateOf("")

    enum class ResetScreen { ResetRequest, EmailCheck }

    private fun stopLoading() {
        isLoading.value = false
    }

    /**
     * Sets only the flag and the message. A null description leaves `ResetRequestView` to fall
     * back to `emailErrorMessage`.
     */
    private fun showError(description: String?, code: String) {
        hasServerError.value = true
        serverErrorMessage.value = description
    }

    private fun startLoading() {
        isLoading.value = true
    }

    // Запрос на отправку ссылки сброса пароля
    private fun sendResetRequest(email: String) {
        startLoading()

        // The first lambda builds the call. The second lambda handles a response and the third
        // handles a failure, and each of them clears the loading flag.
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables,
            { apiService -> apiService.resetPassword(email) },
            { response ->
                stopLoading()
                // A body that carries an `error` shows its localized text and keeps the user on
                // the request screen. A null body or a body without an error reaches the `run`
                // branch through the elvis operator.
                response.body()?.error?.let { error ->
                    showError(error.getLocalizedDescription(this), email)
                } ?: run {
                    showEmailCheck()
                }
            },
            {
                // Passes a null description, so only the error flag is raised.
                showError(null, email)
                stopLoading()
            }
        )
    }

    // Переключение на экран подтверждения отправки
    private fun showEmailCheck() {
        screen.value = ResetScreen.EmailCheck
    }

    // Основной UI-контент (выбор экрана)
    @Composable
    private fun MainContent() {
        AppTheme {
            // Для обеих тем используется один и тот же градиент
            val background = if (isSystemInDarkTheme())
                Modifier.fillMaxSize().gradientBackground()
            else
                Modifier.fillMaxSize().gradientBackground()

            // Основной контейнер с градиентным фоном
            Column(
                modifier = background
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Sends the back press to the dispatcher, which by default finishes this activity.
                // The button's content comes from `RestorePasswordSingletons`.
                Button(
                    onClick = {
                        onBackPressedDispatcher.onBackPressed()
                    },
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ThemeColors.colorHaze,
                        contentColor = MaterialTheme.colorScheme.primary
                    ),
                    contentPadding = PaddingValues(0.dp),
                    content = RestorePasswordSingletons.backButtonContent
                )

                logo(Modifier.align(Alignment.CenterHorizontally).padding(16.dp))

                // Recomposes into the other view whenever `screen` changes, whether from
                // `showEmailCheck` or from the edit button.
                when(screen.value){
                    ResetScreen.ResetRequest -> ResetRequestView()
                    ResetScreen.EmailCheck -> EmailCheckView()
                }

            }
        }
    }


    @Composable
    private fun ResetRequestView() {
        // Saveable, so a local validation error survives recomposition and configuration changes
        // while the email field is on screen.
        val emailError = rememberSaveable { mutableStateOf(false) }
        val emailErrorMessage = rememberSaveable { mutableStateOf<String?>(null) }
        // Recomputed on every recomposition from the current email. It gates both the keyboard
        // action and the send button.
        val isValid = InputValidator.isValidEmail(email.value)
        val context = LocalContext.current
        val focusManager = LocalFocusManager.current

        Column (
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.feature_reset_password_header),
                style = MaterialTheme.typography.headlineSmall
            )

            Text(
                text = stringResource(R.string.feature_reset_password_email_message),
                style = MaterialTheme.typography.bodyMedium
            )

            // A server message takes precedence over the local validation message. The field shows
            // an error when either source reports one.
            val errorText = serverErrorMessage.value ?: emailErrorMessage.value
            val isError = emailError.value || hasServerError.value

            // Each edit clears any server error first and then validates again. For example, ""
            // gives the enter-email message, "a@" gives the incorrect-format message, and a valid
            // address clears the error.
            emailField(
                value = email.value,
                onValueChange = {
                    email.value = it
                    serverErrorMessage.value = null
                    hasServerError.value = false
                    when {
                        it.isBlank() -> {
                            emailError.value = true
                            emailErrorMessage.value = context.getString(R.string.feature_email_create_field_enter)
                        }
                        !InputValidator.isValidEmail(it) -> {
                            emailError.value = true
                            emailErrorMessage.value = context.getString(R.string.base_error_incorrect_format)
                        }
                        else -> {
                            emailError.value = false
                            emailErrorMessage.value = null
                        }
                    }
                },
                onAction = {
                    focusManager.clearFocus()
                    if (isValid) {
                        // `isValid` is the value captured when this lambda was built. Unlike the
                        // button, this path does not check `isLoading`.
                        sendResetRequest(email.value)
                    }
                },
                showIcon = isError,
                supportingText = errorText
            )

            // Enabled only for a valid email, and `isLoading` is passed as `disabled` while a
            // request is running.
            ButtonViolet(
                text = stringResource(R.string.base_button_send),
                enabled = isValid,
                disabled = isLoading.value,
                onClick = {
                    focusManager.clearFocus()
                    sendResetRequest(email.value)
                }
            )
        }
    }

    @Composable
    private fun EmailCheckView() {
        // Starts at 120 seconds and is saved, so a configuration change does not restart the
        // countdown.
        val secondsLeft = rememberSaveable { mutableIntStateOf(120) }

        Column (
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.features_reset_password_check_email),
                style = MaterialTheme.typography.headlineSmall
            )

            Text(
                text = stringResource(R.string.features_reset_password_sended_guide),
                style = MaterialTheme.typography.bodyMedium
            )

            Column (
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {

                // Returns to the request screen with the email kept, so the user can correct it
                // and send again.
                Button(
                    onClick = {
                        screen.value = ResetScreen.ResetRequest
                    },
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ThemeColors.colorHaze,
                        contentColor = MaterialTheme.colorScheme.primary
                    ),
                    contentPadding = PaddingValues(0.dp) // убираем отступы
                ) {
                    Text(email.value)

                    Spacer(modifier = Modifier.width(8.dp))

                    Icon(
                        Icons.Filled.Edit,
                        contentDescription = stringResource(R.string.feature_email_not_received),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                Text(
                    stringResource(R.string.feature_email_not_received),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                // Обратный отсчёт до возможности повторной отправки
                if(secondsLeft.intValue != 0){
                    // Keyed on `Unit`, so it launches once each time the surrounding `if` enters
                    // composition. When the count reaches 0 the `if` leaves composition and the
                    // effect ends. A resend sets the count back to 120, which brings the `if` back
                    // and starts a new effect.
                    LaunchedEffect(Unit) {
                        while (secondsLeft.intValue > 0) {
                            delay(1000L)
                            secondsLeft.intValue -= 1
                        }
                    }
                }

                // Formats the remaining time as minutes and zero-padded seconds: 125 gives "2:" +
                // "05" = "2:05", 45 gives "45", and 5 gives "05". At 0 the button shows the resend
                // text instead.
                val sec1 = if (secondsLeft.intValue >= 60) "${secondsLeft.intValue / 60}:" else ""
                var sec2 = (secondsLeft.intValue % 60).toString()
                if(sec2.length == 1)
                    sec2 = "0" + sec2
                val secondsText = if (secondsLeft.intValue > 0)
                    sec1 + sec2
                else
                    stringResource(R.string.feature_sign_up_resend_email)

                // Clickable only once the countdown reaches 0. A click restarts the countdown
                // before it sends the request again.
                ButtonSemiTransparentNew(
                    modifier = Modifier.fillMaxWidth(0.5f),
                    text = secondsText,
                    enabled = secondsLeft.intValue <= 0,
                    disabled = isLoading.value,
                    onClick = {
                        secondsLeft.intValue = 120
                        sendResetRequest(email.value)
                    })
            }

            // Takes the remaining height of the column, pushing `SupportSegment` to the bottom of
            // the screen.
            Spacer(modifier = Modifier.weight(1f))

            SupportSegment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draws the content behind the system bars and hides the action bar, so the custom back
        // button is the only header.
        enableEdgeToEdge()
        supportActionBar?.hide()

        val currentEnvKey = ServerConfig.currentEnvironmentKey(this)
        // Picks the environment whose `keyValue` matches the stored key, falling back to the first
        // entry when none matches. That fallback requires `ENVIRONMENTS` to be non-empty.
        val currentEnv = ENVIRONMENTS.firstOrNull { it.keyValue == currentEnvKey } ?: ENVIRONMENTS.first()

        setContent {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Hosts the whole screen in a full-size box aligned to the top-left corner.
                MainContent()
            }
        }
    }

    override fun onDestroy() {
        // Disposing the subscriptions stops callbacks from requests still in flight, so they no
        // longer update state on a destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }
}
