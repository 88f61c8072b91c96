/*
 * Shows a confirmation dialog for deleting the signed-in account and sends the deletion request.
 * newInstance serializes the user into the fragment arguments as JSON. onCreateView reads that
 * user back into userState and loads the stored password hash from the session before the base
 * class builds the view. MainContent renders the checkbox, the password field and the buttons, and
 * the delete button runs deleteUser. deleteUser compares hashes locally, obtains a token, calls
 * the account server, and on success clears the session and logs out.
 */
package app.profile.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonViolet as PrimaryButton
import commondialogs.CancelButton as SecondaryButton
import app.login.ui.PasswordField as TextFieldWithHint
import app.network3.RestApiServerConnectivityManager
import app.auth.AuthorizedUser
import app.auth.JsonUtil
import app.session.UserSession
import app.profile.PasswordHasher
import org.dorbezo.mss.R
import org.dorbezo.mss.model.UserWeb

/**
 * Overrides the base dialog's title and content slot, and uses its disposables and its processing,
 * success and fail windows, which deleteUser switches between.
 */
class DeleteAccountDialogFragment : BaseComposeDialogFragment() {

    companion object {
        /**
         * Bundle key under which the JSON form of the user travels from newInstance to
         * onCreateView.
         */
        private const val USER_DATA = "UserDeletion"

        /**
         * The user goes into arguments rather than a constructor so it survives fragment
         * recreation, which uses the no-argument constructor.
         */
        fun newInstance(user: UserWeb): DeleteAccountDialogFragment {
            val args = Bundle().apply {
                putString(USER_DATA, JsonUtil.toJson(user))
            }
            val fragment = DeleteAccountDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Kept as Compose state outside composition so deleteUser, which runs outside MainContent,
     * reads the same values the UI shows; the user stays null until onCreateView sets it.
     */
    private val userState = mutableStateOf<UserWeb?>(null)
    private val passwordState = mutableStateOf("")
    /**
     * Filled from the session in onCreateView and left unchanged when no session user or hash is
     * found.
     */
    private var hashedPassword = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing argument falls back to the empty string, so the parse call always gets a
        // non-null input.
        val userForEdit = arguments?.getString(USER_DATA) ?: ""
        userState.value = JsonUtil.fromJsonOrNull(userForEdit, UserWeb::class.java)

        // The hash comes from the locally stored session user, not from the argument user, so
        // deleteUser checks the signed-in account's password.
        val user = UserSession.getUser(requireContext())
        user?.hashedPassword?.let { hashedPassword = it }
        // State is set before the base view is created, so the first composition already sees the
        // user.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getDialogTitle(context: Context): String =
        context.getString(R.string.feature_delete_own_account_header)

    @Composable
    override fun MainContent() {
        Column(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = stringResource(R.string.feature_delete_own_account_main_info),
                style = MaterialTheme.typography.bodyMedium
            )
            // Held in remember, so it starts unchecked and resets if the composition is recreated;
            // the delete button stays disabled until it is true.
            var checkState by remember { mutableStateOf(false) }
            AgreementSegment(
                checked = checkState,
                onCheckedChange = { newValue ->
                    checkState = newValue
                }
            )
            Text(
                text = stringResource(R.string.feature_delete_own_account_secondary_info),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
            // Becomes true only when an edit leaves the field empty. Typing "a" and then deleting
            // it shows the required-field error, while an untouched empty field shows none.
            var providedPasswordCheck by remember { mutableStateOf(false) }
            TextFieldWithHint(
                value = passwordState.value,
                onValueChange = {
                    passwordState.value = it
                    providedPasswordCheck = passwordState.value.isEmpty()
                },
                isError = providedPasswordCheck,
                supportingText = if (providedPasswordCheck && passwordState.value.isEmpty()) {
                    stringResource(R.string.feature_required_field)
                } else {
                    null
                }
            )
            // Enabled only when the box is checked and the password is non-empty; a checked box
            // with an empty field stays disabled.
            PrimaryButton(
                Modifier,
                stringResource(R.string.base_button_delete),
                checkState && passwordState.value.isNotEmpty(),
                false
            ) {
                deleteUser()
            }
            SecondaryButton(
                Modifier.padding(bottom = 8.dp),
                stringResource(R.string.base_button_cancel),
                true,
                false
            ) {
                dismissDialog()
            }
        }
    }

    /**
     * The opt-in is required because LocalMinimumInteractiveComponentEnforcement is an
     * experimental Material API.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun AgreementSegment(
        modifier: Modifier = Modifier,
        checked: Boolean,
        onCheckedChange: (Boolean) -> Unit,
    ) {
        Row(
            modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Drops the minimum touch target padding around the checkbox
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                Checkbox(
                    checked = checked,
                    onCheckedChange = { onCheckedChange(it) },
                    colors = CheckboxDefaults.colors(
                        checkmarkColor = MaterialTheme.colorScheme.onPrimary,
                        checkedColor = MaterialTheme.colorScheme.primary,
                        uncheckedColor = MaterialTheme.colorScheme.primary
                    )
                )
            }
            Spacer(Modifier.height(8.dp))
            // weight(1f) gives the label the remaining row width, so long text wraps instead of
            // pushing the checkbox out.
            Text(
                text = stringResource(R.string.feature_delete_own_account_confirmation_checkbox_title),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * Every retry callback points back to this method, so each retry hashes the current field text
     * again and requests a fresh token.
     */
    private fun deleteUser() {
        changeToProcessingWindow()
        // The entered password is checked against the stored hash before the server is called
        if (hashedPassword != PasswordHasher.hashPassword(passwordState.value)) {
            // A mismatch never reaches the server and, unlike the other failures, offers no retry
            // callback.
            changeToFailWindowNoRetry(getString(R.string.feature_wrong_password), null)
        } else {
            // The first lambda handles failure to obtain a token and offers a retry. The second
            // receives the token and sends the delete request tied to the fragment's disposables.
            AuthorizedUser.requireToken({
                changeToFailWindow(::deleteUser)
            }, { token ->
                RestApiServerConnectivityManager.connectToAccountServer(
                    compositeDisposable = disposables,
                    request = { restService -> restService.deleteUser(token = token, userId = userState.value?.id ?: -1) },
                    onSuccess = { response ->
                        val data = response.body()
                        if (data?.isAnyError() == false && data?.result == true) {
                            // Local session data and the token holder are cleared right away,
                            // while logout runs only from the success window's callback.
                            context?.let { UserSession.clear2(it) }
                            AuthorizedUser.clearSession()
                            changeToSuccessWindow(getString(R.string.feature_delete_own_account_success), false) {
                                // The application context is used, so logout does not depend on
                                // this dialog's own context.
                                UserSession.logout(this.requireContext().applicationContext, false)
                            }
                        } else {
                            // Reached for a null body, a reported error or a false result; the
                            // message is null when there is no body or error.
                            changeToFailWindow(::deleteUser, data?.error?.getLocalizedDescription(requireContext()))
                        }
                    },
                    onFail = { changeToFailWindow(::deleteUser) },
                )
            })
        }
    }
}
