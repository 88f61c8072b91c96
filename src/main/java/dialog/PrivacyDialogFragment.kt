/*
 * loadPermissions shows the processing window and then asks the account server for the panel's
 * PIR-camera permissions. A missing token, a transport error or an unusable response each lead to
 * the fail window, whose retry runs loadPermissions again. Only a usable list is stored in pirCams
 * and switches the dialog to the edit window. MainContent draws that one list twice: once for
 * viewing photos and once for making them, each row judged for the user's mobile login.
 */
package dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.AuthorizedUser
import app.auth.JsonUtil
import app.auth.SessionStore
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import org.dorbezo.mss.R
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.privacy.PirCamPermissions

/**
 * Shows what one user may do with the photos of each PIR camera: view them and make them.
 * Permissions are keyed by the user's mobile login (email).
 */
class PrivacyDialogFragment : BaseComposeDialogFragment() {

    companion object {
        // The user is kept in the fragment arguments (as JSON), so a dialog recreated by the system
        // shows the same user's rights.
        fun newInstance(user: User) = PrivacyDialogFragment().apply {
            arguments = Bundle().apply { putString("user", JsonUtil.toJson(user)) }
        }
    }

    /**
     * Decoded on first use; the !! means a fragment not created through newInstance throws here.
     */
    private val user by lazy { JsonUtil.fromJson(requireArguments().getString("user")!!, User::class.java) }
    private val pirCams = mutableStateOf<List<PirCamPermissions>>(listOf())

    override fun getDialogTitle(context: Context): String = context.getString(R.string.title_pir_cam)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPermissions()
    }

    /** Reads the permissions of the session's panel; a failure offers a retry. */
    private fun loadPermissions() {
        // Without a session or panel data the serial falls back to 0, and the request is still
        // sent with it.
        val serial = SessionStore.getSession(requireContext())?.accountPanelData?.serialNumberLong ?: 0L
        changeToProcessingWindow()
        // The first lambda handles a missing token by going straight to the fail window.
        AuthorizedUser.requireToken({ changeToFailWindow(::loadPermissions) }) { token ->
            RestApiServerConnectivityManager.connectToAccountServer(disposables,
                { api -> api.getPermissions(token, serial) },
                { response ->
                    val cams = response.body()?.takeIf { response.isSuccessful }?.result?.pirCams
                    if (cams == null) {
                        changeToFailWindow(::loadPermissions)
                    } else {
                        pirCams.value = cams
                        changeToEditWindow()
                    }
                },
                { changeToFailWindow(::loadPermissions) }
            )
        }
    }

    @Composable
    override fun MainContent() {
        // A null login becomes an empty string, which is then passed to both permission checks.
        val email = user.maksMobileLogin.orEmpty()
        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(16.dp))
            PrivacyDialogComposables.viewPhotoTitleLambda()
            // Each camera gets a row here and again under the second heading; an empty list leaves
            // just the headings.
            pirCams.value.forEach { PermissionRow(it.zone, it.userCanViewPhotos(email)) }
            Spacer(modifier = Modifier.height(16.dp))
            PrivacyDialogComposables.makePhotoTitleLambda()
            pirCams.value.forEach { PermissionRow(it.zone, it.userCanMakePhotos(email)) }
            Spacer(modifier = Modifier.height(32.dp))
            // Dismisses the dialog; nothing is sent to the server here.
            ButtonSemiTransparent(text = stringResource(R.string.base_button_cancel)) { dismissDialog() }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

    /** One camera line: its zone and whether the permission is granted. */
    @Composable
    private fun PermissionRow(zone: Int, granted: Boolean) {
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Text(
                text = "${stringResource(R.string.base_entity_zone)} $zone",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
            // Shows the yes or no string for the permission passed in by MainContent.
            Text(
                text = stringResource(
                    if (granted) R.string.feature_arm_confirmation_state_yes
                    else R.string.feature_arm_confirmation_state_no
                ),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
