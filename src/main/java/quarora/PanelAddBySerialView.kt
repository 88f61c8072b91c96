/*
 * Lets the user type a panel serial of 12 hex characters, shows it grouped in pairs, and moves on
 * to country selection once it is complete. PanelAddBySerialView holds the screen state: it writes
 * each accepted edit into the view model's macAddress and works out the error flag from the new
 * length. SerialField filters the raw input, and its visual transformation must agree with
 * MacOffsetMapping on one layout: six pairs, with " : " after each complete pair except the sixth.
 * The button, the IME Done action and a hardware Enter all call the same onContinue, which
 * navigates only when exactly 12 characters are present.
 */
package quarora

import android.view.KeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.Text as M3Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import commondialogs.ButtonSemiTransparentNew
import org.dorbezo.mss.R
import org.dorbezo.mss.compose.NavigationRoute as Screen
import app.theme.ThemeColors.colorHaze as TextFieldBackground
import ixrevia.PanelAddViewModel as PanelRegistrationViewModel

@Composable
fun PanelAddBySerialView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: PanelRegistrationViewModel,
) {
    val focusRequester = remember { FocusRequester() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.feature_panel_binding_enter_serial_number_comment),
            style = MaterialTheme.typography.bodyMedium,
        )

        // A lambda rather than a value, so each call reads macAddress fresh. Inside onValueChange
        // it therefore sees the value written just before it. Exactly 12 means full, since
        // SerialField never passes on more than 12 characters.
        val isMACAddressBtnEnabled = { viewModel.macAddress.value.length == 12 }
        // Saveable, so the flag survives configuration changes. It is updated only in
        // onValueChange, so it reflects the last edit, not the value the screen opened with.
        val isErrorShown = rememberSaveable { mutableStateOf(false) }

        val focusManager = LocalFocusManager.current

        // Clears focus and moves on to the country selection once a full serial is entered
        val onContinue = {
            focusManager.clearFocus()
            if (isMACAddressBtnEnabled()) {
                // Reached only with a full serial; launchSingleTop stops repeated presses from
                // stacking copies of the country screen when it is already on top.
                navController.navigate(Screen.PanelAddSelectCountry.toRouteForNavigation()) {
                    launchSingleTop = true
                }
            }
        }

        val context = LocalContext.current

        // The field reports only filtered input, and the error text is derived from the saved
        // flag, so the message and the red styling appear and disappear together.
        SerialField(
            modifier = Modifier.focusRequester(focusRequester),
            value = viewModel.macAddress.value,
            onValueChange = { value ->
                viewModel.macAddress.value = value
                isErrorShown.value = if (!isMACAddressBtnEnabled()) {
                    // The error shows for partial input only. For example, "a1b" has length 3, so
                    // it is flagged. Clearing to "" clears the flag, and reaching 12 characters
                    // takes the else branch.
                    viewModel.macAddress.value.isNotBlank()
                } else {
                    false
                }
            },
            onDone = onContinue,
            isError = isErrorShown.value,
            errorText = if (isErrorShown.value) {
                stringResource(R.string.feature_incorrect_serial_number_comment)
            } else {
                null
            },
        )

        // The Unit key runs this once per entry into composition, after the focusRequester
        // modifier is attached, so the field gets focus as the screen opens.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }

        // Enabled state is read during composition through the same length check; the click routes
        // through onContinue, so the button and the keyboard share one path.
        ButtonSemiTransparentNew(
            text = stringResource(R.string.base_button_continue),
            enabled = isMACAddressBtnEnabled(),
            disabled = false,
            onClick = { onContinue() },
        )

        Text(
            text = stringResource(R.string.feature_device_register_panel_info_ethernet_guide_link),
            modifier = Modifier.clickable(
                onClick = { openEthernetInstructions(context) },
            ),
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
        )

        Text(
            text = stringResource(R.string.feature_device_register_panel_info_wifi_guide_link),
            modifier = Modifier.clickable(
                onClick = { openWifiInstructions(context) },
            ),
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
        )

        // The bottom padding sits before clickable, so it belongs to this last link's tap area.
        Text(
            text = stringResource(R.string.feature_device_register_panel_info_restart_guide_link),
            modifier = Modifier
                .padding(bottom = 16.dp)
                .clickable(
                    onClick = { openRestartInstructions(context) },
                ),
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * A text field that accepts only hex characters up to the full serial length and displays them
 * grouped in pairs. Hardware Enter and IME Done both call onDone. When isError is set, the label,
 * the trailing icon and the container switch to error colours. Below the field it shows the
 * errorText if one is given, or otherwise a hint when the value is blank.
 */
@Composable
fun SerialField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit = {},
    isError: Boolean = false,
    errorText: String? = null,
    readOnly: Boolean = false,
) {
    // Placeholder shown while the value is empty; it has six two-slot groups, matching the
    // transformed layout.
    val mask = "_ _ : _ _ : _ _ : _ _ : _ _ : _ _"
    // Shows the serial as pairs of characters separated by " : "
    val macAddressVisualTransformation = object : VisualTransformation {
        override fun filter(text: AnnotatedString): TransformedText {
            // Display is capped at 12 characters, the same limit the input filter enforces.
            val newText = if (text.text.length >= mac_pivots * 2) {
                text.text.substring(0, mac_pivots * 2)
            } else {
                text.text
            }
            var out = ""
            newText.forEachIndexed { index, char ->
                out += char
                // A separator follows each completed pair except the last. For example, "abc"
                // becomes "ab : c", and "ab" becomes "ab : " (5 characters), which is why
                // originalToTransformed(2) can return 5.
                if (index % 2 == 1 && index != mac_pivots * 2 - 1) {
                    out += " : "
                }
            }
            // The offset mapping holds no state, so a fresh instance each call is enough.
            return TransformedText(
                text = AnnotatedString(out),
                offsetMapping = MacOffsetMapping(),
            )
        }
    }

    // Lowercase only, but the check lowercases each typed character, so "A" to "F" also pass and
    // are stored as typed.
    val allowedChars = "abcdef0123456789"

    // Accepts the trimmed input only if it is all hex characters and not longer than the serial
    val input: (String) -> Unit = remember(allowedChars, mac_pivots, onValueChange) {
        { inputString: String ->
            val mac = inputString.trim()
            // Edits that fail are dropped, so the field keeps its previous value: for example, a
            // "g" or a 13th character. An empty string passes, because all{} is true on an empty
            // string, so the field can be cleared.
            if (mac.all { it.lowercaseChar() in allowedChars } && mac.length <= mac_pivots * 2) {
                onValueChange(mac)
            }
        }
    }

    TextField(
        modifier = modifier.fillMaxWidth().onPreviewKeyEvent {
            // Enter is consumed before the field sees it, so onDone runs once per press, on key-up.
            when (it.nativeKeyEvent.keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    // Both key-down and key-up return true, so neither reaches the field.
                    if (it.nativeKeyEvent.action == KeyEvent.ACTION_UP) onDone()
                    true
                }
                else -> false
            }
        },
        value = value,
        onValueChange = input,
        readOnly = readOnly,
        isError = isError,
        label = {
            Row {
                // A red asterisk marks the field as required.
                Text(
                    text = "*",
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(modifier = Modifier.width(1.dp))
                M3Text(
                    text = stringResource(R.string.base_serial),
                    style = if (isError) {
                        MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.error)
                    } else {
                        MaterialTheme.typography.bodySmall
                    },
                )
            }
        },
        placeholder = {
            Text(
                text = mask,
                modifier = Modifier.alpha(0.5f),
                style = MaterialTheme.typography.labelLarge,
            )
        },
        trailingIcon = {
            if (isError) {
                // The icon appears only in the error state, and errorText doubles as its
                // accessibility description.
                Icon(
                    imageVector = Icons.Filled.Info,
                    contentDescription = errorText,
                    modifier = Modifier.padding(start = 9.dp),
                    tint = MaterialTheme.colorScheme.error,
                )
            }
        },
        supportingText = {
            if (errorText != null) {
                // An error message takes priority; the format hint below appears only when there
                // is no error and the value is blank.
                M3Text(
                    text = errorText,
                    color = MaterialTheme.colorScheme.error,
                )
            } else {
                if (value.isBlank()) {
                    Text(
                        text = stringResource(R.string.feature_serial_number_required_consists_comment),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
        visualTransformation = macAddressVisualTransformation,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Ascii,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = { onDone() },
        ),
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = TextFieldBackground,
            unfocusedContainerColor = TextFieldBackground,
            disabledContainerColor = TextFieldBackground,
            errorContainerColor = MaterialTheme.colorScheme.errorContainer,
            cursorColor = MaterialTheme.colorScheme.onSurface,
            selectionColors = TextSelectionColors(
                handleColor = MaterialTheme.colorScheme.primary,
                backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f),
            ),
            focusedIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            unfocusedIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            disabledIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        ),
    )
}

/**
 * Number of character pairs, so the serial holds 12 characters. The longest transformed text is 12
 * + 5 × 3 = 27.
 */
private const val mac_pivots = 6

/**
 * Maps cursor positions between the raw serial and its " : " layout. Every pair after the first
 * takes 5 display positions: 3 for the separator before it and 2 for its characters.
 */
private class MacOffsetMapping : OffsetMapping {
    /**
     * Each branch subtracts 3 for every separator before the offset. For example, display offset 7
     * (after "ab : cd") gives 7 − 3 = 4. Offsets past 27 clamp to 12.
     */
    override fun transformedToOriginal(offset: Int): Int = when {
        offset <= 2 -> offset
        offset <= 2 + 1 * 5 -> offset - 1 * 3
        offset <= 2 + 2 * 5 -> offset - 2 * 3
        offset <= 2 + 3 * 5 -> offset - 3 * 3
        offset <= 2 + 4 * 5 -> offset - 4 * 3
        offset <= 2 + 5 * 5 -> offset - 5 * 3
        else -> 12
    }

    /**
     * The reverse adds 3 per separator. Raw offset 2 maps to 5, past the separator that follows
     * the first pair, and raw 4 maps to 10. Raw 12 maps to 27, and anything larger also returns
     * 27.
     */
    override fun originalToTransformed(offset: Int): Int = when {
        offset <= 1 -> offset
        offset <= 1 + 1 * 2 -> offset + 1 * 3
        offset <= 1 + 2 * 2 -> offset + 2 * 3
        offset <= 1 + 3 * 2 -> offset + 3 * 3
        offset <= 1 + 4 * 2 -> offset + 4 * 3
        offset <= 12 -> offset + 5 * 3
        else -> 27
    }
}
