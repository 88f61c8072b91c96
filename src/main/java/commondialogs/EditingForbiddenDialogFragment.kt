/*
 * Shows a Compose dialog with an icon pair, a fixed error title, a message chosen by the caller
 * and a close button. Instances come from newInstance, which stores the message string resource in
 * the arguments. The body reads that resource back on each composition through messageResId. The
 * title override is empty, and onResume re-sizes the window on every resume.
 */
package commondialogs

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.dorbezo.mss.R

class EditingForbiddenDialogFragment : BaseComposeDialogFragment() {

    /**
     * Set only by newInstance, which keeps it in the arguments, so a dialog recreated by the
     * system shows the same message. It is 0 for an instance built any other way, and
     * stringResource(0) cannot resolve.
     */
    private val messageResId: Int
        get() = arguments?.getInt("messageResId") ?: 0

    /**
     * This runs on every resume, not only the first, so pan mode and the full-width, wrap-height
     * size are reapplied after the dialog comes back to the foreground or is recreated.
     */
    override fun onResume() {
        super.onResume()
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        DialogHelper.setFullWidthWrapHeight(dialog)
    }

    /**
     * The heading is drawn inside MainContent instead of here.
     */
    override fun getDialogTitle(context: Context): String {
        return ""
    }

    @Composable
    override fun MainContent() {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            // Box draws its children in order, so the error badge paints over the pencil. The
            // badge's 18 dp end padding makes it 74 dp wide, so centring that width places the 56
            // dp circle's centre 9 dp left of the pencil's centre.
            Box(
                contentAlignment = Alignment.Center
            ) {

                Icon(
                    painter = painterResource(R.drawable.ic_pencil),
                    contentDescription = null,
                    tint = MaterialTheme.colors.primary
                )
                // Modifier order matters here. The end padding sits outside the 56 dp size, the
                // circular surface fill covers exactly those 56 dp, and the two later paddings
                // inset the drawable 6 dp from the left, right and top but not the bottom.
                Icon(
                    painter = painterResource(R.drawable.error_icon),
                    contentDescription = null,
                    tint = MaterialTheme.colors.error,
                    modifier = Modifier
                        .padding(end = 18.dp)
                        .size(56.dp)
                        .background(MaterialTheme.colors.surface, CircleShape)
                        .padding(horizontal = 6.dp)
                        .padding(top = 6.dp)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                stringResource(R.string.feature_panel_error_offline_or_armed_title),
                style = MaterialTheme.typography.h6,
                color = MaterialTheme.colors.error
            )

            Spacer(modifier = Modifier.height(16.dp))
            Text(
                stringResource(messageResId),
                style = MaterialTheme.typography.body1
            )

            Spacer(modifier = Modifier.height(32.dp))

            // The button only dismisses the dialog, and no result is passed back to the caller.
            ButtonViolet(
                text = stringResource(R.string.base_button_close),
                enabled = true,
                disabled = false,
                onClick = {
                    dismiss()
                }
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

    companion object {
        /**
         * The key must match the string in the messageResId getter. If the two differ, the getter
         * reads 0 and the message cannot resolve.
         */
        fun newInstance(@StringRes messageResId : Int) : EditingForbiddenDialogFragment {
            return EditingForbiddenDialogFragment().apply {
                arguments = Bundle().apply { putInt("messageResId", messageResId) }
            }
        }
    }
}
