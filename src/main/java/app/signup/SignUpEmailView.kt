/*
 * Shows the screen after sign-up that asks the user to verify their email, with a resend button
 * locked behind a countdown and a support mail link at the bottom. SignUpEmailView builds the
 * message from string resources with the address underlined. A per-second coroutine lowers a saved
 * seconds counter, and the button shows the time left until the counter reaches zero. Tapping the
 * enabled button calls viewModel.verifyAndLogin with the email and hashed password: success
 * restarts the 25-second lock, and failure shows an error through the hosting activity.
 * SupportSegment builds an annotated string whose link span opens a mail composer.
 */
package app.signup

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.login.ui.Logo as logo
import app.theme.AppTheme
import app.theme.ThemeColors
import auth.LoginViewModel
import commondialogs.ButtonSemiTransparentNew
import kotlinx.coroutines.delay
import org.dorbezo.mss.R
import org.dorbezo.mss.model.UserLogin
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds

@Composable
fun SignUpEmailView(
    modifier: Modifier = Modifier,
    startCountdown: Boolean,
    email: String,
    hashedPassword: String,
    viewModel: LoginViewModel,
) {
    // Starts at 25 when startCountdown is true. Otherwise it starts at 0, and the countdown block
    // at the end of the column never launches.
    val initialCountdown = if (startCountdown) 25 else 0
    // rememberSaveable keeps the remaining count across configuration changes, so a rotation does
    // not restart the countdown.
    var countdownVar by rememberSaveable { mutableIntStateOf(initialCountdown) }
    val context = LocalContext.current
    // Plain remember, so this flag resets to false if the screen is recreated. It is set before
    // the request and cleared in both callbacks.
    val isSending = remember { mutableStateOf(false) }

    AppTheme {
        // This counter always starts at 25, whatever startCountdown is, so resend stays locked for
        // the first 25 seconds on every new entry to the screen.
        var seconds by rememberSaveable { mutableIntStateOf(25) }
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            logo(
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.CenterHorizontally)
            )

            Text(
                text = stringResource(R.string.feature_sign_up_complete_title),
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            val text = AnnotatedString.Builder()
            text.append(stringResource(R.string.feature_profile_email_not_verified_comment1) + " ")
            text.withStyle(
                SpanStyle(
                    color = MaterialTheme.colorScheme.onSurface,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(email)
            }
            text.append(" " + stringResource(R.string.feature_profile_email_not_verified_comment2))
            Text(
                text = text.toAnnotatedString(),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                text = stringResource(R.string.feature_email_not_received),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // When seconds reaches 0 this branch leaves composition and its effect is cancelled.
            // When onSuccess sets seconds back to 25, the branch re-enters composition and a fresh
            // LaunchedEffect starts a new countdown, even though its key is Unit.
            if (seconds != 0) {
                LaunchedEffect(Unit) {
                    while (seconds > 0) {
                        delay(TimeUnit.SECONDS.toMillis(1))
                        seconds--
                    }
                }
            }
            // Adds minutes only from 60 seconds up and pads single digits. For example, 75 gives
            // "1:15", 60 gives "1:00" and 5 gives "05".
            val counttext =
                (if (seconds >= 60) "${seconds / 60}:" else "") + ((seconds % 60).toString()).let {
                    if (it.length == 1) "0$it" else it
                }
            // The button is enabled only once the countdown is at or below zero, and isSending is
            // passed in as its disabled state.
            ButtonSemiTransparentNew(
                modifier = Modifier.fillMaxWidth(0.5f),
                text = if (seconds <= 0) stringResource(R.string.feature_sign_up_resend_email) else counttext,
                enabled = seconds <= 0,
                disabled = isSending.value
            ) {
                isSending.value = true
                // The failure path casts context to AppCompatActivity, so this screen must be
                // hosted by one.
                viewModel.verifyAndLogin(
                    context = context,
                    user = UserLogin(email, hashedPassword),
                    onSuccess = {
                        isSending.value = false
                        seconds = 25
                    },
                    onFail = {
                        isSending.value = false
                        (context as AppCompatActivity).showFailWithoutRetry(it)
                    }
                )
            }
            // The weighted spacer takes up the leftover height, which pushes the support segment
            // toward the bottom above the 32dp gap.
            Spacer(modifier = Modifier.weight(1f))
            SupportSegment()
            Spacer(modifier = Modifier.height(32.dp))
            // Same pattern as the seconds loop: the effect runs once while countdownVar is
            // non-zero, lowering it each second until it reaches 0.
            if (countdownVar != 0) {
                LaunchedEffect(Unit){
                    while (countdownVar > 0){
                        delay(1.seconds)
                        countdownVar--
                    }
                }
            }
        }
    }
}

@Composable
fun SupportSegment(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val email = stringResource(R.string.feature_sign_up_support_helper_link)
        val textLink =
            stringResource(R.string.feature_sign_up_support_helper_text) + " " + email
        // indexOf returns the first match, so if the helper text itself contained the email
        // string, the link span would land there instead of at the end.
        val linkStart = textLink.indexOf(email)
        val linkEnd = linkStart + email.length
        val linkedString = AnnotatedString.Builder().apply {
            append(textLink)
            // The base style covers the whole string first, and the link style is then layered
            // over just the email range.
            addStyle(
                SpanStyle(
                    color = ThemeColors.colorWhite,
                    fontSize = 16.sp
                ),
                0,
                textLink.length
            )
            addStyle(
                SpanStyle(
                    color = ThemeColors.colorSteel,
                    textDecoration = TextDecoration.Underline
                ),
                linkStart,
                linkEnd
            )
            // The address stored under the "URL" tag is a fixed string, not the displayed
            // resource, and it is what the click handler sends to.
            addStringAnnotation("URL", "support@helpdesk.example", linkStart, linkEnd)
        }.toAnnotatedString()
        // onClick receives the tapped character offset. Querying with start and end both at that
        // offset returns only annotations covering it, so taps outside the link do nothing.
        ClickableText(
            text = linkedString,
            onClick = {
                linkedString.getStringAnnotations("URL", it, it).firstOrNull()?.let { url ->
                    val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO)
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and
                    // the recipient goes in EXTRA_EMAIL as an array.
                    intent.data = android.net.Uri.parse("mailto:")
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(url.item))
                    // Starting the intent only when an activity resolves it avoids an
                    // ActivityNotFoundException on devices without a mail app.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            }
        )
    }
}
