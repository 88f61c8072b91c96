/*
 * Renders the label of one dropdown entry, getting the string from itemText and using isSelected
 * to choose the text color.
 */
package app.login.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class DropDownItemText(
    private val itemText: (Any?) -> String,
    private val item: Any?,
    private val isSelected: (Any?) -> Boolean,
) {
    @Composable
    fun content() {
        val text = itemText(item)
        val style = MaterialTheme.typography.titleSmall
        val fontWeight = FontWeight.Companion.ExtraLight
        // DropDownMenuContent gives a selected row a primary background, so its text switches to
        // surface to stay readable; other rows use onSurface.
        val color = if (isSelected(item)) {
            MaterialTheme.colorScheme.surface
        } else {
            MaterialTheme.colorScheme.onSurface
        }
        Text(text = text, style = style.copy(color = color, fontWeight = fontWeight))
    }
}
