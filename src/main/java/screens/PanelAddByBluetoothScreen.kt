/*
 * Renders the view model's pendingPanels as a tappable list, each row showing the panel's name
 * above its serial text and distance, with a full-width progress bar on top while isRegistering
 * holds true. A tap hands control to the panel's own actionOnClick along with a callback. Only
 * when that callback runs does the screen write the colon-free serial into the view model's
 * macAddress and navigate to the country route. The next destination can then read the serial from
 * the same view model instance.
 */
package screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import ixrevia.PanelAddViewModel
import org.dorbezo.mss.compose.NavigationRoute

/**
 * Lists the panels the activity's beacon scan has found, in the order found, with a progress bar
 * while the scan runs. Choosing one takes its serial on to the country step.
 */
@Composable
fun PanelAddByBluetoothScreen(
    navController: NavController,
    viewModel: PanelAddViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The flag is read on every composition, and the bar takes its place in the column only
        // while it is true, so the list moves down by the bar's height plus the 16 dp spacing.
        if (viewModel.isRegistering.value) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            items(viewModel.pendingPanels) { panel ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The item may ask first (Wi-Fi panels); its default action goes on.
                            panel.actionOnClick {
                                // This is set before navigate() so the value is already in place
                                // when the next destination composes.
                                viewModel.macAddress.value = panel.getSerialWithoutColons()
                                navController.navigate(NavigationRoute.PanelAddSelectCountry.toRouteForNavigation()) {
                                    // If the country destination is already on top of the back
                                    // stack, a second quick tap reuses it instead of stacking
                                    // another copy.
                                    launchSingleTop = true
                                }
                            }
                        }
                        .padding(vertical = 12.dp)
                ) {
                    Text(text = panel.name, style = MaterialTheme.typography.titleMedium)
                    // The two spaces keep the serial text and the distance apart on one line.
                    Text(
                        text = "${panel.serialText}  ${panel.distance}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
