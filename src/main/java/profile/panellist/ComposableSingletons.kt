/*
 * Defines two fixed composable lambdas that show localized text, so callers can pass them wherever
 * a content slot is expected: a large title tinted with the theme's on-surface color, and a
 * body-style label.
 */
package profile.panellist

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.dorbezo.mss.R

object ComposableSingletons {

    val titleComposable: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.feature_panel_state_title),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge
        )
    }
    val labelComposable: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.base_all_panel),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
