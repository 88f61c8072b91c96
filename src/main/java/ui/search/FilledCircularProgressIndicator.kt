/*
 * Draws a progress ring whose thick light-azure arc fills the circle by the given fraction, with a
 * thin outline marking the empty part.
 */
package ui.search

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

@Composable
fun FilledCircularProgressIndicator(
    modifier: Modifier = Modifier, progress: Float
){
    // The 20 dp stroke with square ends makes the arc read as a solid band, and the 1 dp border in
    // the same color traces the full circle behind it.
    CircularProgressIndicator(
       progress = progress,
        modifier = modifier
            .border(width = 1.dp,color = ThemeColors.colorAzureLight,shape = CircleShape),
        color = ThemeColors.colorAzureLight,
        strokeWidth = 20.dp,
        strokeCap = StrokeCap.Butt
    )
}
