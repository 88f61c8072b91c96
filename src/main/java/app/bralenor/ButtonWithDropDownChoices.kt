/*
 * Renders a text button showing the name of the first value that isSelected accepts, or a fallback
 * string in amber when none match. Tapping it opens a dropdown listing every value. Choosing an
 * item hands it to onChange and closes the menu. Only the open/closed flag lives here; the caller
 * owns the selection and must update what isSelected reports.
 */
package app.bralenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import app.theme.ThemeColors
import org.dorbezo.mss.R

@Composable
fun <T> ButtonWithDropDownChoices (
    modifier: Modifier = Modifier,
    values: List<T>,
    isSelected: (T) -> Boolean,
    getName: (T) -> String,
    onChange: (T) -> Unit
) {
    // With several matches only the first is shown; an empty list or no match leaves this null,
    // which triggers the fallback label and colour.
    val selected = values.firstOrNull { isSelected(it) }

    Box(
        modifier = modifier
    ) {
        // Remembered so the open flag survives recompositions caused by the caller's changing
        // state.
        val isExpanded = remember { mutableStateOf(false) }

        TextButton(
            onClick = {
                isExpanded.setExpanded(true)
            }
        ) {
            Text(
                text = selected?.let { getName(it) } ?: stringResource(id = R.string.feature_custom_button_action_state_none),
                color = if(selected == null) ThemeColors.colorAmber else MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                textAlign = TextAlign.Center)
        }

        // Placed in the same Box as the button so the menu opens anchored next to it.
        DropdownMenu(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface),
            expanded = isExpanded.value,
            onDismissRequest = {
                isExpanded.setExpanded(false)
            }
        ) {
            // isSelected is evaluated per item, so several entries can be highlighted at once even
            // though the button shows just one.
            values.forEach { item ->
                val isItemSelected = isSelected(item)

                DropdownMenuItem(
                    text = {
                        Text(
                            text = getName(item),
                            color = if(isItemSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            fontSize = 18.sp
                        )
                    },
                    onClick = {
                        onChange(item)
                        isExpanded.setExpanded(false)
                    }
                )
            }
        }
    }
}

/**
 * Shared by the button, dismiss and item handlers to write the expanded flag.
 */
private fun MutableState<Boolean>.setExpanded(value: Boolean) {
    this.value = value
}
