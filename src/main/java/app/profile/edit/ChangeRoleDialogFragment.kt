/*
 * Shows the role change message with the account's email and two buttons: accept runs changeRole
 * and cancel closes. changeRole switches to the processing view, gets a token from AuthorizedUser
 * and sends the code to the account server. The result chooses the success or the fail view, and
 * every fail view retries changeRole. Closing the dialog, by cancel or after success, restarts the
 * app at SplashActivity in a fresh task.
 */
package app.profile.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.AuthorizedUser
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonViolet
import commondialogs.CancelButton
import org.dorbezo.mss.R
import org.dorbezo.mss.SplashActivity

/**
 * Opened from the change_role link: the account of [email] accepts the role change that an alarm
 * company sent with [code].
 */
class ChangeRoleDialogFragment : BaseComposeDialogFragment() {

    companion object {
        private const val EMAIL_KEY = "email"
        private const val CODE_KEY = "code"

        fun newInstance(email: String, code: String): ChangeRoleDialogFragment {
            val fragment = ChangeRoleDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(EMAIL_KEY, email)
                putString(CODE_KEY, code)
            }
            return fragment
        }
    }

    /**
     * Read from the arguments on every access. A missing value becomes an empty string, so the
     * message shows no email and the request sends an empty code.
     */
    private val email: String
        get() = arguments?.getString(EMAIL_KEY) ?: ""

    private val code: String
        get() = arguments?.getString(CODE_KEY) ?: ""

    override fun getDialogTitle(context: Context): String =
        context.getString(R.string.feature_change_role_title)

    @Composable
    override fun MainContent() {
        Column(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // {{EMAIL}} is a placeholder in the string resource, filled by plain text replacement
            // rather than by format arguments.
            Text(
                text = stringResource(R.string.feature_change_role_message).replace("{{EMAIL}}", email),
                style = MaterialTheme.typography.bodyMedium
            )
            ButtonViolet(
                Modifier,
                stringResource(R.string.feature_change_role_accept),
                true,
                false
            ) {
                changeRole()
            }
            CancelButton(
                Modifier.padding(bottom = 8.dp),
                stringResource(R.string.base_button_cancel),
                true,
                false
            ) {
                dismissDialog()
            }
        }
    }

    private fun changeRole() {
        changeToProcessingWindow()
        // The link can start the app before anything has loaded the stored credentials
        AuthorizedUser.loadCredentials(requireContext())
        // Two callbacks: the first leads to a fail view with retry, and the second sends the
        // request with the token.
        AuthorizedUser.requireToken({
            changeToFailWindow(::changeRole)
        }, { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { it.changeAlarmStationRole(token, code) },
                { response ->
                    val body = response.body()
                    // Only an explicit true counts as success. A missing body or result goes to
                    // the fail view, with the server's error text when the body carries one.
                    if (body?.result == true) {
                        changeToSuccessWindow(getString(R.string.feature_change_role_success), false) {
                            dismissDialog()
                        }
                    } else {
                        changeToFailWindow(::changeRole, body?.error?.getLocalizedDescription(requireContext()))
                    }
                },
                { changeToFailWindow(::changeRole) }
            )
        })
    }

    /**
     * The link opened only this dialog over the splash screen, so closing it goes on with the
     * usual start: the saved login or the login screen.
     */
    override fun dismissDialog() {
        // Taken before dismissing, since requireContext throws once the fragment is detached; the
        // application context stays usable afterwards.
        val context = requireContext().applicationContext
        super.dismissDialog()
        // NEW_TASK is needed to start an activity from an application context, and CLEAR_TASK
        // removes the task's current activities so the splash screen starts alone.
        context.startActivity(Intent(context, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }
}
