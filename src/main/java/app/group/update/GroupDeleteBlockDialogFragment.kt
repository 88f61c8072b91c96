/*
 * Shows a centered error dialog with an icon, a fixed header, a caller-supplied description and
 * two full-width buttons. Callers build it through newInstance with a DialogData that carries the
 * description, the action button's label and its callback. MainContent reads these three values
 * while composing. The action button closes the dialog and then runs the callback, while the close
 * button only closes the dialog.
 */
package app.group.update

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonViolet
import org.dorbezo.mss.R

class GroupDeleteBlockDialogFragment : BaseComposeDialogFragment() {
    companion object {
        /**
         * The data goes straight into the field on this instance rather than into fragment
         * arguments, so only this returned object has it set.
         */
        fun newInstance(dialogData : DialogData) : GroupDeleteBlockDialogFragment {
            val fragment = GroupDeleteBlockDialogFragment()
            fragment.dialogData = dialogData
            return fragment
        }
    }

    /**
     * Only newInstance sets this, so a fragment built any other way closes itself in
     * MainContent.
     */
    private lateinit var dialogData: DialogData

    /**
     * The title is empty because the dialog shows its heading itself, as the error header text
     * inside MainContent.
     */
    override fun getDialogTitle(context: Context): String = ""

    @Composable
    override fun MainContent() {
        // This check runs before any read of dialogData, so an instance without data closes
        // instead of throwing an uninitialized-property exception.
        if (!::dialogData.isInitialized) {
            dismiss()
            return
        }
        // Items stack from the top and are centered horizontally, with spacers of 16, 16, 32, 16
        // and 16 dp after the icon, header, description, action button and close button.
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            Arrangement.Top,
            Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.error_icon),
                null,
                tint = MaterialTheme.colors.error
            )
            Spacer(modifier = Modifier
                .height(
                    16.dp
                )
            )

            Text(
                stringResource(id = R.string.feature_group_no_empty_error_header),
                color = MaterialTheme.colors.onSurface,
                style = MaterialTheme.typography.h6
            )

            Spacer(modifier = Modifier
                .height(
                    16.dp
                )
            )

            Text(
                text = dialogData.getDescriptionText(),
                style = MaterialTheme.typography.body1
            )

            Spacer(
                modifier = Modifier
                    .height(32.dp)
            )

            ButtonViolet(
                text = dialogData.getActionText(),
                modifier = Modifier.fillMaxWidth(),
                enabled = true,
                disabled = false,
                onClick = {
                    dismiss()
                    dialogData.getAction().invoke()
                }
            )

            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )

            ButtonViolet(
                text = stringResource(id = R.string.base_button_close),
                modifier = Modifier.fillMaxWidth(),
                enabled = true,
                disabled = false,
                onClick = {
                    dismiss()
                }
            )

            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )
        }
    }

    /**
     * All three values are set once in the constructor and cannot change, and the getters return
     * them unchanged.
     */
    class DialogData {
        private val action  : () -> Unit
        private val actionText : String
        private val descriptionText : String
        constructor(action: () -> Unit, descriptionText: String, actionText: String) {
            this.action = action
            this.descriptionText = descriptionText
            this.actionText = actionText
        }

        fun getAction(): () -> Unit {
            return action
        }
        fun getActionText(): String {
            return actionText
        }
        fun getDescriptionText(): String {
            return descriptionText
        }
    }
}
