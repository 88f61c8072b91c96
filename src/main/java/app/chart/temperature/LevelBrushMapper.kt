/*
 * Picks a column brush from a level value.
 */
package app.chart.temperature

import androidx.compose.ui.graphics.Brush
import app.theme.ThemeColors

object LevelBrushMapper {
    fun levelBrush(value: Int): Brush {
        // Values above 20 get rose, so 21 is rose and 20 is ruby red. Both gradient stops match,
        // so each brush paints one flat colour.
        return if (value > 20) Brush.verticalGradient(
            listOf(
                ThemeColors.colorRose,
                ThemeColors.colorRose
            )
        ) else Brush.verticalGradient(
            listOf(
                ThemeColors.colorRubyRed,
                ThemeColors.colorRubyRed
            )
        )
    }
}
