/*
 * Draws the given vector icon tinted with the theme's onSurface color, passing contentDescription
 * through as the icon's accessibility label.
 */
package app.login.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import androidx.compose.ui.graphics.vector.ImageVector

class PasswordFieldContent(private val icon: ImageVector, private val contentDescription: String) {
    @Composable
    fun content() {
        Icon(
            icon,
            contentDescription,
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
