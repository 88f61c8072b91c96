/*
 * Renders an editable single-line server address field that can also be filled from a dropdown
 * list of templates. One local expanded flag ties the trailing icon, the anchor box and the menu
 * together. Tapping the icon flips the flag and, when opening, calls onLoadTemplatesRequest so the
 * caller can supply templates; while isLoadingTemplates is true a spinner replaces the icon. Typed
 * text goes straight to onValueChange, while picking an entry hands the whole template to
 * onTemplateSelect and closes the menu.
 */
package serverconfiguration

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.auth.AuthorizedUser
import app.theme.ThemeColors
import brivator.CompanyRole
import org.dorbezo.mss.R
import org.dorbezo.mss.model.DorvoTiaTemplate

/**
 * The caller owns value and templates. Selecting a template does not call onValueChange, so the
 * caller must update value in onTemplateSelect for the field text to change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
 fun ServerAddressTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onTemplateSelect: (DorvoTiaTemplate) -> Unit,
    labelText: String,
    templates: List<DorvoTiaTemplate>,
    isLoadingTemplates: Boolean,
    onLoadTemplatesRequest: () -> Unit,
    isError: Boolean = false,
    supportingText: String? = null,
    isRequired: Boolean = false
) {
    // Held with remember, so it survives recomposition but starts closed again whenever the field
    // leaves and re-enters composition.
    var expanded by remember { mutableStateOf(false) }

    // Focused and error containers use the surface color, while unfocused and disabled ones use
    // ThemeColors.colorHaze. The field therefore changes background when it gains focus or shows
    // an error.
    val textFieldColors = TextFieldDefaults.colors(
        focusedContainerColor = MaterialTheme.colorScheme.surface,
        unfocusedContainerColor = ThemeColors.colorHaze,
        disabledContainerColor = ThemeColors.colorHaze,
        errorContainerColor = MaterialTheme.colorScheme.surface,
        cursorColor = MaterialTheme.colorScheme.onSurface,
        selectionColors = TextSelectionColors(
            handleColor = MaterialTheme.colorScheme.primary,
            backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
        ),

        focusedIndicatorColor = MaterialTheme.colorScheme.primary,
        unfocusedIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        disabledIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),

        focusedTrailingIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        unfocusedTrailingIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        disabledTrailingIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
    )
    // The no-op onExpandedChange means tapping the text itself never opens the menu. Only the
    // trailing icon and the menu's own dismiss or selection change expanded.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = {}
    ) {
        // menuAnchor ties this field to the box, so exposedDropdownSize below can size the menu to
        // it. The caller's modifier is applied before fillMaxWidth.
        TextField(
            modifier = modifier.fillMaxWidth().menuAnchor(),
            value = value,
            onValueChange = onValueChange,
            readOnly = false,
            textStyle = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.ExtraLight),
            label = {
                var labelStyle = MaterialTheme.typography.bodySmall
                if (isError) {
                    // Only the label's color changes on error. Its size, weight, style and family
                    // stay those of bodySmall.
                    labelStyle = labelStyle.copy(color = MaterialTheme.colorScheme.error)
                }
                Text(
                    buildAnnotatedString {
                        // Required fields are marked with an asterisk
                        if (isRequired) {
                            // The asterisk uses the error color even when isError is false, so a
                            // required field always shows a red marker.
                            withStyle(SpanStyle(color = MaterialTheme.colorScheme.error)) {
                                append("* ")
                            }
                        }
                        // The label style is copied into a SpanStyle field by field, so only
                        // color, size, weight, style and family carry over to the label text.
                        withStyle(
                            SpanStyle(
                                color = labelStyle.color,
                                fontSize = labelStyle.fontSize,
                                fontWeight = labelStyle.fontWeight,
                                fontStyle = labelStyle.fontStyle,
                                fontFamily = labelStyle.fontFamily
                            )
                        ) {
                            append(labelText)
                        }
                    }
                )
            },
            placeholder = {},
            isError = isError,
            supportingText = {
                if (supportingText != null) {
                    // Supporting text is always drawn in the error color. A null value leaves the
                    // slot empty.
                    Text(text = supportingText, color = MaterialTheme.colorScheme.error)
                }
            },
            trailingIcon = {
                // The template list is not offered to service companies
                if (AuthorizedUser.getSelectedAccount() != null && AuthorizedUser.getSelectedAccount() != CompanyRole.SERVICE_COMPANY) {
                    // While loading, the spinner replaces the icon entirely, so the menu cannot be
                    // toggled until loading ends.
                    if (isLoadingTemplates) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                        )
                    } else {
                        // A tap on a closed menu opens it and requests templates, and a tap on an
                        // open menu only closes it. Each fresh opening asks for templates again.
                        Icon(
                            painterResource(R.drawable.ic_alarm_server_list_white),
                            contentDescription = null,
                            modifier = Modifier.clickable(
                                onClick = {
                                    expanded = !expanded
                                    if (expanded) onLoadTemplatesRequest()
                                }
                            )
                        )
                    }
                }
            },
            singleLine = true,
            colors = textFieldColors,
        )
        // A tap outside the menu closes it through onDismissRequest. exposedDropdownSize(true)
        // makes the menu as wide as the anchored field.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .exposedDropdownSize(true)
                .wrapContentHeight()
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // Each entry reads domain:port (name). For example, domain "host", port 8080 and name
            // "Main" show as "host:8080 (Main)". An empty list opens a menu with no items.
            templates.forEach { template ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = "${template.domain}:${template.port} (${template.name})",
                            style = MaterialTheme.typography.titleSmall.copy(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.ExtraLight
                            )
                        )
                    },
                    onClick = {
                        onTemplateSelect(template)
                        expanded = false
                    }
                )
            }
        }
    }
}
