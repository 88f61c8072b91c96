/*
 * Shows a dialog for moving panel ownership to another user, or for withdrawing a transfer request
 * that already exists. The panel data read from the session in onViewCreated picks the view: an
 * existing request shows the withdraw view. Otherwise selectedUserEmail switches between the email
 * list and the confirmation view. Both server actions show a processing window and call the
 * account server. On success they re-fetch the panel into the session through
 * requestTokenAndProcess, and only then show success and run the caller's callback.
 */
package dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import app.auth.AuthorizedUser
import app.auth.DeviceStateGuard
import app.auth.SessionStore
import app.common.AccountPanel
import app.network3.RestApiServerConnectivityManager
import app.status.DeviceStatusEvaluator
import org.dorbezo.mss.R
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.panelaccountdata.TransferOwnershipAppInfo
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity

/**
 * The dialog gets its email list and finish callback only through create, so building it with a
 * bare constructor leaves an empty list and no callback.
 */
class OwnershipTransferDialogFragment : BaseComposeDialogFragment() {

    companion object {
        /**
         * Both values go straight onto fields of the new instance, not into a Bundle, before the
         * fragment is shown.
         */
        fun create(availableUsersEmails: List<String>, actionOnFinish: () -> Unit): OwnershipTransferDialogFragment {
            val dialog = OwnershipTransferDialogFragment()
            dialog.actionOnFinish = actionOnFinish
            dialog.availableUsersEmails = availableUsersEmails
            return dialog
        }
    }

    /**
     * Invoked only after a successful request and the panel refresh that follows it; failure paths
     * never call it.
     */
    private var actionOnFinish: (() -> Unit)? = null
    /**
     * Null means no user is picked yet and the email list is shown. A value switches MainContent
     * to the confirmation view, and the confirmation's cancel button sets it back to null.
     */
    private val selectedUserEmail = mutableStateOf<String?>(null)
    private var availableUsersEmails: List<String> = listOf()

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_transfer_ownership_header)
    }

    /**
     * Stays null until onViewCreated runs; MainContent treats null the same as having no pending
     * transfer request.
     */
    private val accountPanelData = mutableStateOf<AccountPanelData?>(null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If there is no stored session the value stays null, so the dialog falls through to the
        // email list.
        accountPanelData.value = SessionStore.getSession(requireContext())?.accountPanelData
    }

    @Composable
    override fun MainContent() {
        // A pending transfer request takes priority: while one exists, the selection state is
        // ignored and only the withdraw view is shown.
        if (accountPanelData.value?.transferOwnershipAppExist == true) {
            ExistingApplicationView(accountPanelData.value?.transferOwnershipAppInfo)
        } else {
            if (selectedUserEmail.value == null) {
                EligibleUsersView()
            } else {
                TransferConfirmationView()
            }
        }
    }

    @Composable
    private fun EligibleUsersView() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.feature_transfer_ownership_modal_comment),
                modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                style = MaterialTheme.typography.bodyLarge
            )
            // weight(1f) gives the list whatever height is left in the column, so a long list
            // scrolls instead of pushing the cancel button out of view.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Tapping a row stores that email, and the state change recomposes MainContent
                // into the confirmation view.
                items(availableUsersEmails) { email ->
                    Row(
                        modifier = Modifier
                            .clickable { selectedUserEmail.value = email }
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(5.dp))
                            .shadow(2.dp, RoundedCornerShape(5.dp))
                            .padding(horizontal = 12.dp, vertical = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_tab_user_passive),
                            contentDescription = email,
                            tint = MaterialTheme.colorScheme.onSurface
                        )

                        Text(
                            text = email,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // Leaves the dialog entirely, unlike the cancel button in the confirmation view.
            ButtonSemiTransparent(
                Modifier, stringResource(id = R.string.base_button_cancel), true, false) {
                dismiss()
            }
        }
    }

    @Composable
    private fun ExistingApplicationView(info: TransferOwnershipAppInfo?) {
        Column(
            modifier = Modifier.wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Fills {{TARGET}} with the request's target email and appends the current owner's
            // email from the session panel data.
            val comment = stringResource(id = R.string.title_event_20264).replace("{{TARGET}}", info?.email.toString()) + ".\n" + stringResource(id = R.string.feature_transfer_ownership_app_process_current_owner) + ": " + accountPanelData.value?.ownerEmail + "."
            Text(
                text = comment,
                modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium
            )
            ButtonViolet(
                Modifier, stringResource(id = R.string.feature_application_cancel_request), true, false) {
                cancelOwnershipTransfer()
            }

            ButtonSemiTransparent(
                Modifier, stringResource(id = R.string.base_button_cancel), true, false) {
                dismiss()
            }
        }
    }

    @Composable
    private fun TransferConfirmationView() {
        Column(
            modifier = Modifier.wrapContentHeight().fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(32.dp))
            // Falls back to 0 when no panel data was loaded, so the message is always formatted
            // from some number.
            val serial = accountPanelData.value?.serialNumberLong ?: 0L
            // Both placeholders are swapped into the localized text, with the serial passed
            // through DeviceStatusEvaluator.formatSerial first.
            val comment = stringResource(id = R.string.feature_transfer_ownership_submit_comment)
                .replace("{{SERIAL}}", DeviceStatusEvaluator.formatSerial(serial))
                .replace("{{USER}}", selectedUserEmail.value.toString())

            Text(
                text = comment,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(32.dp))
            ButtonViolet(
                Modifier, stringResource(id = R.string.base_button_submit), true, false) {
                processOwnershipTransferCommand()
            }
            Spacer(modifier = Modifier.height(16.dp))
            ButtonSemiTransparent(
                Modifier, stringResource(id = R.string.base_button_cancel), true, false) {
                // Clearing the selection goes back to the email list rather than closing the
                // dialog.
                selectedUserEmail.value = null
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

    /**
     * Builds the filter string for getPanels; for example, id 42 gives "{id:42}".
     */
    private fun formatId(id: Long) : String
    {
        // Wraps the panel id as an {id:...} query value
        return "{id:$id}"
    }

    private fun cancelOwnershipTransfer()
    {
        // The whole request runs inside DeviceStateGuard.guardFragmentArmedAndOnline; what is
        // checked, and what happens when the check fails, is decided there.
        DeviceStateGuard.guardFragmentArmedAndOnline(this){
            val accountPanel = accountPanelData.value

            // The processing window is shown before the token is obtained. The first lambda given
            // to requireToken shows it again on that path as well.
            changeToProcessingWindow()

            AuthorizedUser.requireToken({ changeToProcessingWindow() }) { token ->

                val numberSerial = accountPanel?.serialNumberLong ?: 0L

                // connectToAccountServer takes the fragment's disposables, the API call, a
                // response handler and a handler for when no response arrives.
                RestApiServerConnectivityManager.connectToAccountServer(disposables,
                    { api -> api.deleteTransferOwnership(token, numberSerial) },
                    { response ->
                        val result = ApplicationResult.values().find { it.value == response.body()?.result }
                        // Only APPLICATION_DELETED counts as success here; any other result, even
                        // with HTTP success, goes to the fail window.
                        if (response.isSuccessful && result == ApplicationResult.APPLICATION_DELETED) {
                            // The panel is re-fetched before the success window so that the
                            // session no longer shows the withdrawn request when the callback
                            // runs.
                            requestTokenAndProcess(accountPanel) {
                                changeToSuccessWindow()
                                actionOnFinish?.invoke()
                            }
                        } else {
                            val message = response.body()?.error?.getLocalizedDescriptionFromCode(requireContext())
                            // The retry action calls cancelOwnershipTransfer again, repeating the
                            // guard, the token request and the server call from the start.
                            changeToFailWindow({ cancelOwnershipTransfer() }, message)
                        }
                    },
                    { changeToFailWindow({ cancelOwnershipTransfer() }) }
                )
            }
        }
    }

    private fun processOwnershipTransferCommand()
    {
        DeviceStateGuard.guardFragmentArmedAndOnline(this) {
            // The panel data is captured once, before the token request, and the same object is
            // later passed to requestTokenAndProcess.
            val accountPanel = accountPanelData.value

            changeToProcessingWindow()

            AuthorizedUser.requireToken({ changeToProcessingWindow() }) { token ->

                val numberSerial = accountPanel?.serialNumberLong ?: 0L

                RestApiServerConnectivityManager.connectToAccountServer(
                    disposables,
                    { api ->
                        api.transferOwnership(
                            token,
                            numberSerial,
                            selectedUserEmail.value.toString()
                        )
                    },
                    { response ->
                        val result = ApplicationResult.values()
                            .find { it.value == response.body()?.result }
                        // Any recognised result counts as success, but only APPLICATION_CREATED
                        // produces a custom success message; other results show the default
                        // success window.
                        if (response.isSuccessful && result != null) {
                            var comment: String?
                            if (result == ApplicationResult.APPLICATION_CREATED) {
                                // Reuses the event text: the "{{USER}}:" placeholder is removed
                                // and {{TARGET}} is replaced with the chosen email.
                                comment = getString(R.string.title_event_20264)
                                    .replace("{{USER}}:", "")
                                    .replace("{{TARGET}}", selectedUserEmail.value.toString())
                            } else {
                                comment = null
                            }
                            requestTokenAndProcess(accountPanel) {
                                changeToSuccessWindow(comment)
                                actionOnFinish?.invoke()
                            }
                        } else {
                            val error = response.body()?.error
                            val message =
                                error?.let { it.getLocalizedDescription(requireContext()) ?: it.getLocalizedDescriptionFromCode(requireContext()) }
                            changeToFailWindow({ processOwnershipTransferCommand() }, message)
                        }
                    },
                    {
                        // When no response arrives, the fail window is shown without a message,
                        // with a retry that repeats the whole submission.
                        changeToFailWindow({ processOwnershipTransferCommand() })
                    }
                )
            }
        }
    }

    /**
     * Fetches this panel from the account server and saves it into the session, then always runs
     * action. The action runs whether the fetch returns data, returns an error or fails to
     * connect, so the caller's success flow never stalls on the refresh.
     */
    private fun requestTokenAndProcess(accountPanel: AccountPanelData?, action: () -> Unit) {

        AuthorizedUser.requireToken { token ->

            val query = accountPanel?.serialNumberLong ?: -1L

            RestApiServerConnectivityManager.connectToAccountServer(disposables,
                { api ->
                api.getPanels(token,
                    ManageableDevicesActivity.panelFields,
                    formatId(query)) },
                { response ->
                    run {
                        // A body flagged with isAnyError is treated the same as no body, leaving
                        // data null.
                        val data = response.body()?.takeIf { !it.isAnyError }?.result
                        // The session is only replaced when at least one panel came back; only the
                        // first element is stored.
                        if (!data.isNullOrEmpty()) {
                            SessionStore.saveSession(
                                requireContext(),
                                AccountPanel(data.first())
                            )
                        }
                        // Runs after the save attempt; the failure handler below also calls action
                        // directly.
                        action()
                    }
                },
                { action() }
            )
        }
    }
}
