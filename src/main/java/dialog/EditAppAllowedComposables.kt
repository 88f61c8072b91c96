/*
 * Holds a reusable composable lambda that draws the fixed text "Email" in the Material theme's
 * onSurface colour.
 */
package dialog

import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object EditAppAllowedComposables {
    val emailLabelLambda: @Composable () -> Unit = {
        Text("Email", color = MaterialTheme.colors.onSurface)
    }
}
