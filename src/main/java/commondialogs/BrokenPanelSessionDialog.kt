/*
 * Shows a Compose dialog that explains a panel session error chosen by PanelErrorType, with an
 * icon, title and comment picked for each type and a button that closes it. Each time its view is
 * destroyed, it starts ManageableDevicesActivity as the root of a fresh task and clears the
 * current task. The type has to be set through create before the dialog is shown; without it, the
 * content dismisses the dialog on first composition.
 */
package commondialogs

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.dorbezo.mss.R
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity

class BrokenPanelSessionDialog: BaseComposeDialogFragment() {

    companion object {
        /**
         * This sets type directly on the new instance, not through fragment arguments.
         */
        fun create(type: PanelErrorType): BrokenPanelSessionDialog {
            return BrokenPanelSessionDialog().apply {
                this.type = type
            }
        }
    }

    /**
     * This is set only through create. A dialog recreated by the system has none and closes.
     */
    private lateinit var type: PanelErrorType

    /**
     * Opening the activity here launches the list screen however the view goes away: by the
     * button, by the dismiss after a missing type, or by any other teardown, recreation included.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        openManageableDevices()
    }

    private fun openManageableDevices() {
        val intent = Intent(requireContext(), ManageableDevicesActivity::class.java)
        // CLEAR_TASK only works together with NEW_TASK. The pair finishes the activities of the
        // current task and makes ManageableDevicesActivity its root, so back does not return to
        // the previous screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK.or(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * The title is empty because the content draws its own heading from titleRes.
     */
    override fun getDialogTitle(context: Context): String = ""

    @Composable
    override fun MainContent() =  Column(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // type is a lateinit with no default, so reading it unset would throw. This check
        // dismisses from a LaunchedEffect, which runs after composition rather than during it, and
        // draws nothing else.
        if (!::type.isInitialized) {
            LaunchedEffect(Unit) { dismiss() }
            return@Column
        }
        // These when blocks are exhaustive over the sealed class, so a new PanelErrorType will not
        // compile until all three handle it. BrokenConnect and BrokenWebSocket share the icon and
        // title and differ only in the comment.
        val drawableRes = when(type) {
            PanelErrorType.DoubleEntrance -> R.drawable.ic_panel_session_concurrency
            PanelErrorType.BrokenConnect -> R.drawable.ic_broken_connect
            PanelErrorType.BrokenWebSocket -> R.drawable.ic_broken_connect
        }
        val titleRes = when(type) {
            PanelErrorType.DoubleEntrance -> R.string.feature_panel_error_double_entrance_title
            PanelErrorType.BrokenWebSocket -> R.string.feature_device_delete_panel_unknown_panel_error_header
            PanelErrorType.BrokenConnect -> R.string.feature_device_delete_panel_unknown_panel_error_header
        }
        val commentRes = when(type) {
            PanelErrorType.DoubleEntrance -> R.string.feature_panel_error_double_entrance_comment
            PanelErrorType.BrokenWebSocket -> R.string.feature_error_broken_web_socket_session_comment
            PanelErrorType.BrokenConnect -> R.string.feature_error_panel_unavailable_for_more_than_three_months
        }

        Icon(
            painter = painterResource(drawableRes),
            contentDescription = null,
            tint = MaterialTheme.colors.primary,
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(titleRes),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.h6,
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = stringResource(commentRes),
            style = MaterialTheme.typography.body1,
        )

        Spacer(modifier = Modifier.height(32.dp))

        // The click only dismisses; the move to the device list comes from onDestroyView.
        ButtonViolet(
            text = stringResource(R.string.feature_panel_error_back_to_list),
            enabled = true,
            disabled = false,
            onClick = {
                dismiss()
            },
        )

        Spacer(modifier = Modifier.height(16.dp))
    }
}
