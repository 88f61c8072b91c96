/*
 * Provides Compose Modifier extensions for the app's backgrounds: two gradient fills, a solid
 * rounded fill and an animated shimmer. The shimmer keeps the measured element size in composition
 * state. It feeds that size to an infinite transition, which moves a diagonal gradient band across
 * the element.
 */
package app.theme

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape

object StyledModifiers {

    /**
     * Draws a vertical gradient from ThemeColors.colorMoss at the top to colorIndigo at the
     * bottom, with no rounded shape.
     */
    fun Modifier.gradientBackground(): Modifier {
        return this.background(
            Brush.verticalGradient(
                colors = listOf(
                    ThemeColors.colorMoss,
                    ThemeColors.colorIndigo,
                )
            )
        )
    }

    /**
     * The alpha scales the whole gradient fill, and the default of 1f draws it opaque. The first
     * stop has the same literal as ThemeColors.colorPewter.
     */
    fun Modifier.backgroundWithAlpha(
        alpha: Float = 1f
    ): Modifier {
        return this.background(
            brush = Brush.horizontalGradient(
                colors = listOf(
                    Color(4284167371L),
                    Color(4287046342L),
                )
            ),
            shape = RoundedCornerShape(41.dp),
            alpha = alpha
        )
    }

    /**
     * Despite its name, it draws no border: it fills the area with colorSlate in the same 41 dp
     * rounded shape as backgroundWithAlpha.
     */
    fun Modifier.outlineBorder(
    ): Modifier {
        return this.background(
            color = ThemeColors.colorSlate,
            shape = RoundedCornerShape(41.dp)
        )
    }

    /**
     * Because of composed, each element gets its own remembered size and transition.
     */
    fun Modifier.shimmerEffect(): Modifier = composed {
        var size by remember {
            mutableStateOf(IntSize.Zero)
        }
        val transition = rememberInfiniteTransition()
        // The gradient band sweeps from two widths left to two widths right of the element
        val startOffsetX by transition.animateFloat(
            initialValue = -2 * size.width.toFloat(),
            targetValue = 2 * size.width.toFloat(),
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 1000
                )
            )
        )
        // Example: for an element 100 by 40 px, the band's start moves from x -200 to 200, and its
        // end lies 100 px further right at the bottom edge, so the band crosses diagonally. Until
        // the first layout reports a size, the width is zero and the gradient has no extent.
        background(
            brush = Brush.linearGradient(
                colors = listOf(
                    MaterialTheme.colorScheme.surface,
                    MaterialTheme.colorScheme.secondary.copy(
                        alpha = 0.1f
                    ),
                    MaterialTheme.colorScheme.surface
                ),
                start = Offset(startOffsetX, 0f),
                end = Offset(startOffsetX + size.width.toFloat(), size.height.toFloat())
            ),
            shape = RoundedCornerShape(5.dp)
        )
            .onGloballyPositioned {
                // Storing the new size recomposes the modifier, so the animation range follows the
                // element's width.
                size = it.size
            }
    }
}
