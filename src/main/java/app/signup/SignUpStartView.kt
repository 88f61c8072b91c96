/*
 * Shows a scrollable sign-up form that collects an email and a password, rechecks them with
 * InputValidator on every recomposition, and gates both the submit button and the keyboard's done
 * action on both passing plus a ticked terms checkbox. Submitting hashes the password, passes a
 * UserWeb to LoginViewModel.register and, on success, navigates to the email step with the email
 * and hash as route arguments after clearing the back stack. The private TermsSegment supplies the
 * checkbox and a link to the terms route. A footer link restarts the app at the login activity in
 * a fresh task.
 */
package app.signup

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import app.auth.InputValidator
import app.login.ui.EmailField as emailField
import app.login.ui.Logo as logo
import app.login.ui.PasswordField as passwordField
import app.profile.PasswordHasher as PasswordEncoder
import app.profile.RequirementView as requirementView
import auth.LoginViewModel
import commondialogs.ButtonViolet
import org.dorbezo.mss.compose.NavigationRoute
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.remoteConfig.UserLoginActivity

/**
 * Holds all form state locally. Callers supply only navigation and the view model that performs
 * registration.
 */
@Composable
fun SignUpStartView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: LoginViewModel,
) {
    // The inputs, their error flags and messages, and the terms flag use rememberSaveable, so they
    // survive rotation and process recreation.
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val emailValidationErrorState = rememberSaveable { mutableStateOf(false) }
    val passwordValidationErrorState = rememberSaveable { mutableStateOf(false) }
    val emailValidationErrorMessageState: MutableState<String?> =
        rememberSaveable { mutableStateOf(null) }
    val passwordValidationErrorMessageState: MutableState<String?> =
        rememberSaveable { mutableStateOf(null) }
    val termsChecked = rememberSaveable { mutableStateOf(false) }
    // isLoading and fieldYPosition use plain remember, so they reset to false and 0f when the
    // activity is recreated.
    val isLoading = remember { mutableStateOf(false) }
    val fieldYPosition = remember { mutableStateOf(0f) }
    val scrollState = rememberScrollState()
    // Password validation
    val hasLatin = InputValidator.hasLowerCase(password.value)
    // These flags are recomputed from the current password on each recomposition and only drive
    // the requirement checklist below. Submission is gated separately by isValidPassword.
    val restOfLatin = InputValidator.hasLetterAndNoCyrillic(password.value)
    val passwordNum = InputValidator.hasDigit(password.value)
    val passwordUpper = InputValidator.hasUpperCase(password.value)
    val moreThan6Symbol = InputValidator.isMinLength(password.value)
    val context = LocalContext.current

    // Example: a valid email and password with the terms box unticked gives false, so neither the
    // button nor the keyboard action can submit.
    val buttonEnabled =
        InputValidator.isValidEmail(email.value) && InputValidator.isValidPassword(password.value) && termsChecked.value

    // Shared by the button and the password field's done action. It sets isLoading before the
    // call, and both callbacks reset it. The password is hashed once, and that same hash is sent
    // to register and forwarded as a route argument. The failure path casts the context to
    // AppCompatActivity, so this screen must be hosted in one.
    val signUp: () -> Unit = {
        isLoading.value = true
        val encodedPassword = PasswordEncoder.hashPassword(password.value)
        viewModel.register(
            context = context,
            user = UserWeb(email = email.value, hashedPassword = encodedPassword),
            onSuccess = {
                isLoading.value = false
                navController.navigate(
                    NavigationRoute.SignUpEmail.toRouteForNavigation(
                        listOf(email.value, encodedPassword)
                    )
                ) {
                    // Popping up to and including the start destination empties the back stack, so
                    // Back from the email step cannot return to this form. launchSingleTop stops a
                    // repeated success from stacking a second copy.
                    popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
                    launchSingleTop = true
                }
            },
            onFail = { errorMessage ->
                isLoading.value = false
                (context as AppCompatActivity).showFailWithoutRetry(errorMessage)
            }
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Children are separated by 16dp from the Column's spacedBy arrangement rather than by
        // explicit spacers.
        logo(Modifier.padding(16.dp))
        // Title
        Text(
            text = stringResource(id = org.dorbezo.mss.R.string.feature_login_sign_up),
            style = MaterialTheme.typography.headlineLarge,
        )

// Email field
        val (focusRequester) = FocusRequester.createRefs()
        // Validation runs only on edits, so an untouched field shows no error. For "" the error
        // flag is set with the enter-email message. "abc" is not blank but fails isValidEmail, so
        // it gets the incorrect-format message. A valid address clears both states.
        emailField(
            value = email.value,
            onValueChange = { newEmail ->
                email.value = newEmail
                if (email.value.isBlank()) {
                    emailValidationErrorState.value = true
                    emailValidationErrorMessageState.value = context.getString(
                        org.dorbezo.mss.R.string.feature_email_create_field_enter
                    )
                } else if (!InputValidator.isValidEmail(email.value)) {
                    emailValidationErrorState.value = true
                    emailValidationErrorMessageState.value = context.getString(
                        org.dorbezo.mss.R.string.base_error_incorrect_format
                    )
                } else {
                    emailValidationErrorState.value = false
                    emailValidationErrorMessageState.value = null
                }
            },
            // Moves focus on to the password field
            onAction = { focusRequester.requestFocus() },
            showIcon = emailValidationErrorState.value,
            supportingText = emailValidationErrorMessageState.value
        )

// Password field
        val focusManager = LocalFocusManager.current
        // Tracks focus so that the requirement checklist is shown only while the password field
        // has focus.
        val isFocusedPassword = rememberSaveable { mutableStateOf(false) }
        // The field's modifier attaches the FocusRequester that the email field's action targets.
        // It also records the field's root-relative Y position, which the scroll effect below
        // reads.
        passwordField(
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged { focusState ->
                    isFocusedPassword.value = focusState.isFocused
                }
                .onGloballyPositioned { coordinates ->
                    fieldYPosition.value = coordinates.positionInRoot().y
                },
            value = password.value,
            onValueChange = { newPassword: String ->
                password.value = newPassword
                if (password.value.isBlank()) {
                    // isBlank treats whitespace as empty, so "   " shows the enter-password
                    // message. Any other text clears the error here, and the detailed rules appear
                    // in the checklist instead.
                    passwordValidationErrorState.value = true
                    passwordValidationErrorMessageState.value = context.getString(
                        org.dorbezo.mss.R.string.feature_password_create_field_enter
                    )
                } else {
                    passwordValidationErrorState.value = false
                    passwordValidationErrorMessageState.value = null
                }
            },
            onAction = {
                focusManager.clearFocus()
                if (buttonEnabled) {
                    // buttonEnabled is the value captured at the last recomposition, so the done
                    // key submits only under the same conditions as the button.
                    signUp()
                }
            },
            supportingText = passwordValidationErrorMessageState.value,
            isError = passwordValidationErrorState.value
        )
        // Password validation rules
        if (isFocusedPassword.value) {
            // The Unit key fires the effect once each time this block enters composition, which
            // happens on every focus gain. It scrolls to the Y position recorded at that moment.
            LaunchedEffect(Unit) {
                val targetY = fieldYPosition.value.toInt()
                scrollState.animateScrollTo(targetY)
            }
            Text(
                text = stringResource(org.dorbezo.mss.R.string.feature_password_validation_title) + ":",
                modifier = Modifier.fillMaxWidth(),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall,
            )
            // Two equal-weight columns split the checklist. The left column shows length, digit
            // and uppercase, and the right shows lowercase and Latin letters, each marked by its
            // current flag.
            Row(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.weight(1f)) {
                    requirementView(
                        stringResource(org.dorbezo.mss.R.string.feature_password_validation_more_symbols),
                        moreThan6Symbol
                    )
                    requirementView(
                        stringResource(org.dorbezo.mss.R.string.feature_password_validation_exist_number),
                        passwordNum
                    )
                    requirementView(
                        stringResource(org.dorbezo.mss.R.string.feature_password_validation_exist_uppercase),
                        passwordUpper
                    )
                }

                Column(modifier = Modifier.weight(1f)) {
                    requirementView(
                        stringResource(org.dorbezo.mss.R.string.feature_password_validation_exist_lowercase),
                        hasLatin
                    )
                    requirementView(
                        stringResource(org.dorbezo.mss.R.string.feature_password_validation_exist_latin),
                        restOfLatin
                    )
                }

            }
        }
        // The checkbox state lives in termsChecked above, so it persists across recreation along
        // with the rest of the form.
        TermsSegment(
            checked = termsChecked.value,
            onCheckedChange = { termsChecked.value = it },
            navController = navController,
        )
        // Create button
        ButtonViolet(
            text = stringResource(id = org.dorbezo.mss.R.string.feature_login_sign_up),
            enabled = buttonEnabled,
            disabled = isLoading.value
        ) {
            // The button's enabled input comes from buttonEnabled and its disabled input from
            // isLoading. The click handler itself does not recheck either.
            signUp()
        }
        Spacer(modifier = Modifier.weight(1f))

        Row {
            Text(
                text = stringResource(id = org.dorbezo.mss.R.string.feature_login_member_comment),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                stringResource(id = org.dorbezo.mss.R.string.feature_login_sign_in),
                modifier = Modifier.clickable {

                    // NEW_TASK combined with CLEAR_TASK discards the current task, so the login
                    // activity becomes the sole activity and Back cannot return to sign-up. The
                    // intent uses the application context.
                    Intent(context.applicationContext, UserLoginActivity::class.java).let {
                        it.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        context.startActivity(it)
                    }
                },
                color = MaterialTheme.colorScheme.secondary,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Opt-in is needed for the experimental LocalMinimumInteractiveComponentEnforcement local used
 * below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun TermsSegment(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    navController: NavHostController,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Turning off minimum touch-target enforcement removes the padding Material adds around
        // the Checkbox, so the box sits tight against the link text.
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            Checkbox(
                checked = checked,
                onCheckedChange = { onCheckedChange(it) },
                colors = CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colorScheme.primary,
                    uncheckedColor = MaterialTheme.colorScheme.primary,
                    checkmarkColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        }
        Spacer(modifier = Modifier.width(8.dp))

        Text(
            text = stringResource(id = org.dorbezo.mss.R.string.feature_sign_up_client_submit_link),
            modifier = Modifier.clickable {

                // launchSingleTop avoids pushing a duplicate terms screen on repeated taps.
                // restoreState brings back any state saved for that destination by an earlier pop
                // that saved state.
                navController.navigate(route = NavigationRoute.SignUpTerms.route) {
                    launchSingleTop = true
                    restoreState = true
                }

            },
            color = MaterialTheme.colorScheme.secondary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

}
