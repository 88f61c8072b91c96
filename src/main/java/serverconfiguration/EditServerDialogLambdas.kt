/*
 * Holds one composable lambda that shows the feature_template_alarm_server_domain string resource
 * as text in the MaterialTheme onSurface color.
 */
package serverconfiguration

import androidx.compose.runtime.Composable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import org.dorbezo.mss.R
import androidx.compose.ui.res.stringResource

object EditServerDialogLambdas {
    val lambdaContent: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.feature_template_alarm_server_domain),
            color = MaterialTheme.colors.onSurface
        )
    }
}
