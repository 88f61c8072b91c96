/*
 * A dialog that shows a remaining engineer-mode time next to a close button. Callers build it
 * through newInstance, which stores the seconds in the arguments Bundle. onCreate reads them back
 * into secondsLeft, and MainContent formats that value when it composes. Nothing changes
 * secondsLeft after onCreate, so the text stays at the value given at creation.
 */
package settingsdialogs

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonViolet
import org.dorbezo.mss.R

/**
 * Shows how long the panel stays in engineer mode, as given when the dialog is opened.
 */
class EngineerModeDialogFragment : BaseComposeDialogFragment() {

    private var secondsLeft = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or no such key, the value is 0, which shows as 00:00.
        secondsLeft = arguments?.getLong(ARG_SECONDS_LEFT) ?: 0L
    }

    override fun getDialogTitle(context: Context): String =
        context.getString(R.string.feature_engineer_mode_title)

    @Composable
    override fun MainContent() {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(vertical = 16.dp)
        ) {
            // formatElapsedTime gives MM:SS under an hour and H:MM:SS above it, so 90 shows as
            // 01:30 and 3725 as 1:02:05.
            Text(
                text = "${stringResource(R.string.feature_engineer_mode_seconds_left)} ${DateUtils.formatElapsedTime(secondsLeft)}",
                style = MaterialTheme.typography.body1
            )
            ButtonViolet(
                text = stringResource(R.string.base_button_close),
                enabled = true,
                disabled = false,
                onClick = { dismissDialog() }
            )
        }
    }

    companion object {
        private const val ARG_SECONDS_LEFT = "SECONDS_LEFT"

        /**
         * The seconds travel in arguments rather than a constructor because the system recreates
         * fragments through the no-argument constructor and restores only their arguments.
         */
        fun newInstance(secondsLeft: Long): EngineerModeDialogFragment =
            EngineerModeDialogFragment().apply {
                arguments = Bundle().apply { putLong(ARG_SECONDS_LEFT, secondsLeft) }
            }
    }
}
