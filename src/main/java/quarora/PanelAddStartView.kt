/*
 * Renders the start screen for adding a panel: a scrolling block of preparation steps and guide
 * links sits above two fixed buttons that lead to the Bluetooth flow or the serial-number flow.
 * The shared PanelAddViewModel carries state between these screens. Both buttons clear its
 * macAddress before navigating, and its ownershipChecked flag triggers a one-time jump to the
 * serial screen. The three open functions start the instruction activities and are reused both by
 * the plain link texts and by the clickable range inside PanelBindStepsOverview.
 */
package quarora

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.dorbezo.mss.R
import org.dorbezo.mss.compose.NavigationRoute
import org.dorbezo.mss.panelOperation.InstructionsEthernetActivity
import org.dorbezo.mss.panelOperation.InstructionsRestartActivity
import org.dorbezo.mss.panelOperation.InstructionsWifiActivity
import commondialogs.ButtonSemiTransparentNew
import commondialogs.ButtonVioletNew
import ixrevia.PanelAddViewModel

@Composable
fun PanelAddStartView(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: PanelAddViewModel
) {

    // The outer column holds the scrolling content and the buttons. Giving the inner column
    // weight(1f) lets it take all the height left after the buttons, so the buttons stay at the
    // bottom while only the content scrolls.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        // Контент
        Column(
            modifier = modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            // Read once here and captured by every click handler below, including the one passed
            // into PanelBindStepsOverview.
            val context = LocalContext.current

            PanelBindStepsOverview(modifier = Modifier, context = context)

            Divider(
                modifier = modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 1.dp,
                        ambientColor = MaterialTheme.colorScheme.scrim.copy(alpha = 0.6f),
                        spotColor = MaterialTheme.colorScheme.scrim.copy(alpha = 0.6f)
                    ),
                color = MaterialTheme.colorScheme.outlineVariant,
                thickness = 1.dp
            )

            Text(
                text = stringResource(id = R.string.feature_panel_binding_helper_links_title),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )

            // Computed once so the three guide links share the primary color. Each link is a plain
            // Text made clickable rather than a ClickableText, so a tap anywhere on its text opens
            // the guide.
            val linkColor = MaterialTheme.colorScheme.primary
            Text(
                text = stringResource(id = R.string.feature_device_register_panel_info_ethernet_guide_link),
                color = linkColor,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.clickable {
                    openEthernetInstructions(context)
                }
            )

            Text(
                text = stringResource(id = R.string.feature_device_register_panel_info_wifi_guide_link),
                color = linkColor,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.clickable {
                    openWifiInstructions(context)
                }
            )

            Text(
                text = stringResource(id = R.string.feature_device_register_panel_info_restart_guide_link),
                color = linkColor,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .padding(bottom = 16.dp)
                    .clickable {
                        // Padding comes before clickable in the chain, so the 16.dp gap below the
                        // text is not part of the tap area.
                        openRestartInstructions(context)
                    }
            )

        }

        // Кнопки
        ButtonVioletNew(
            text = stringResource(id = R.string.feature_connect_via_bluetooth),
            enabled = true,
            disabled = false
        ) {
            // The macAddress is reset before navigating so the next screen does not start with a
            // value from an earlier attempt. launchSingleTop keeps repeated taps from stacking a
            // second copy of the destination on the back stack.
            viewModel.macAddress.value = ""
            navController.navigate(NavigationRoute.PanelAddByBluetooth.toRouteForNavigation()) {
                launchSingleTop = true
            }
            // Runs in the same click, right after the navigate request is issued, and only on the
            // Bluetooth path. The serial button does not call it.
            viewModel.completeRegistration()
        }

        ButtonSemiTransparentNew(
            modifier = Modifier.padding(bottom = 16.dp),
            text = stringResource(id = R.string.feature_add_by_serial),
            enabled = true,
            disabled = false
        ) {
            // Same reset and single-top navigation as the Bluetooth button, but with no
            // completeRegistration call.
            viewModel.macAddress.value = ""
            navController.navigate(NavigationRoute.PanelAddBySerial.toRouteForNavigation()) {
                launchSingleTop = true
            }
        }

        // This check runs during composition, not in a click. The flag is cleared before
        // navigating so the next recomposition does not issue the same navigation again.
        if (viewModel.ownershipChecked) {
            viewModel.ownershipChecked = false
            navController.navigate(NavigationRoute.PanelAddBySerial.toRouteForNavigation()) {
                launchSingleTop = true
            }
        }

    }
}


/**
 * The intent names the activity class explicitly and uses the application context only to identify
 * the package. The launch itself goes through the context passed in.
 */
fun openEthernetInstructions(context: Context) {
    context.startActivity(
        Intent(context.applicationContext, InstructionsEthernetActivity::class.java)
    )
}

/**
 * Called both by the restart guide link and by the highlighted label in PanelBindStepsOverview.
 */
fun openRestartInstructions(context: Context) {
    context.startActivity(
        Intent(context.applicationContext, InstructionsRestartActivity::class.java)
    )
}

fun openWifiInstructions(context: Context) {
    context.startActivity(
        Intent(context.applicationContext, InstructionsWifiActivity::class.java)
    )
}

@Composable
fun PanelBindStepsOverview(
    modifier: Modifier = Modifier,
    context: Context
) {
    // Looked up first because it is needed twice: it is appended into the text and then searched
    // for to find the tap range.
    val linkLabel = stringResource(id = R.string.feature_panel_binding_preparing_for_registration_comment_1_link)

    // Builds one string: the main paragraph, then three numbered steps separated by blank lines,
    // with the link label in step 1 drawn in the primary color.
    val annotatedText = buildAnnotatedString {
        append(stringResource(id = R.string.feature_panel_binding_preparing_for_registration_comment_main))
        append("\n\n1. " + stringResource(id = R.string.feature_panel_binding_preparing_for_registration_comment_1_part_1))
        withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary)) {
            // The spaces around the label share its color but sit outside the tap range computed
            // below, which covers only the label itself.
            append(" $linkLabel ")
        }
        append(stringResource(id = R.string.feature_panel_binding_preparing_for_registration_comment_1_part_2))
        append("\n\n2. " + stringResource(id = R.string.feature_panel_binding_preparing_for_registration_comment_2))
        append("\n\n3. " + stringResource(id = R.string.feature_panel_binding_preparing_for_registration_comment_3))
    }

    // indexOf takes the first occurrence of the label anywhere in the whole text. Example: a main
    // text of 10 chars, then "\n\n1. " (5 chars), part 1 of 8 chars and one space give linkStart
    // 24. A 6-char label then gives linkEnd 30.
    val linkStart = annotatedText.text.indexOf(linkLabel)
    val linkEnd = linkStart + linkLabel.length

    ClickableText(
        text = annotatedText,
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium,
        onClick = { offset ->
            if (offset in linkStart until linkEnd) {
                openRestartInstructions(context)
            }
        }
    )
}
