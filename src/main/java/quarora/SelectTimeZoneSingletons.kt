/*
 * Holds two fixed composable lambdas for time zone selection, each drawing one bodyLarge Text from
 * a string resource: lambda1 shows the time zone name text and lambda2 shows the selection label.
 * Being vals on an object, they are shared instances for every caller.
 */
package quarora

import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.dorbezo.mss.R

internal object SelectTimeZoneSingletons {
    val lambda1: @Composable () -> Unit = { TimeZoneNameContent.render() }

    val lambda2: @Composable () -> Unit = { SelectTimeZoneLabelContent.render() }

    private object TimeZoneNameContent {
        @Composable
        fun render() {
            Text(
                text = stringResource(R.string.feature_time_zone_name),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }

    private object SelectTimeZoneLabelContent {
        @Composable
        fun render() {
            // Only this label sets onSurface. The name text above takes the inherited content
            // color.
            Text(
                text = stringResource(R.string.feature_select_timezone),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
