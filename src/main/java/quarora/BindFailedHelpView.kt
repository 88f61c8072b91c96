/*
 * Lays out a bold title and three underlined links in a full-width column spaced 16 dp apart. Each
 * link calls openEthernetInstructions, openWifiInstructions or openRestartInstructions with the
 * context the caller passed.
 */
package quarora

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import org.dorbezo.mss.R

/**
 * Help shown under a failed bind: the same three setup guides the start screen links to.
 */
@Composable
fun BindFailedHelpView(
    modifier: Modifier = Modifier,
    context: Context
) {
    // The caller's modifier applies only to the column, and each link builds a fresh Modifier that
    // carries only its click handler.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The title uses titleMedium made bold through copy, which keeps the theme's other title
        // attributes.
        Text(
            text = stringResource(id = R.string.feature_panel_binding_helper_links_title),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        )

        // The three links share colour, underline and bodyMedium style and differ only in text and
        // click action, so a new link should copy this pattern to match them.
        Text(
            text = stringResource(id = R.string.feature_device_register_panel_info_ethernet_guide_link),
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable { openEthernetInstructions(context) }
        )

        Text(
            text = stringResource(id = R.string.feature_device_register_panel_info_wifi_guide_link),
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable { openWifiInstructions(context) }
        )

        Text(
            text = stringResource(id = R.string.feature_device_register_panel_info_restart_guide_link),
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable { openRestartInstructions(context) }
        )
    }
}
