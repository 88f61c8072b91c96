/*
 * Shows the given text in the theme's error color and draws nothing at all when the text is null.
 */
package app.login.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class OptionalHintText(private val text: String?) {
    @Composable
    fun content() {
        if (text != null) {
            Text(
                text = text,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
