/*
 * Builds the rows of a dropdown menu, one DropdownMenuItem per entry in items, in list order. Each
 * row takes its label from DropDownItemText and its click handling from DropDownItemClickAction.
 * All rows share the same expanded state, so clicking any row closes the menu after reporting the
 * entry.
 */
package app.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import app.theme.ThemeColors

internal class DropDownMenuContent(
    private val items: List<Any?>,
    private val modifier: Modifier,
    private val isSelected: (Any?) -> Boolean,
    private val itemText: (Any?) -> String,
    private val onItemSelected: (Any?) -> Unit,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    fun content(scope: ColumnScope) {
        // An empty items list produces no rows, and duplicate entries each get their own row.
        items.forEach { item ->
            // Selected entries are highlighted with a different background
            val color = if (isSelected(item)) {
                MaterialTheme.colorScheme.primary
            } else {
                ThemeColors.colorHaze
            }
            DropdownMenuItem(
                text = {
                    DropDownItemText(itemText, item, isSelected).content()
                },
                onClick = DropDownItemClickAction(onItemSelected, item, expanded),
                modifier = modifier.background(color)
            )
        }
    }
}
