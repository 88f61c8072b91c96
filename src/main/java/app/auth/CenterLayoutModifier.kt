/*
 * Measures its child with the incoming constraints, then reports a size no smaller than the given
 * DpSize and centers the child inside it. For example, take a 20×30 px child and a 48×48 dp
 * minimum at density 1. The layout is 48×48, and the child is placed at (14, 9). Equality and hash
 * depend only on size, so two instances with the same size compare equal.
 */
package app.auth

import androidx.compose.runtime.Stable
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import kotlin.math.roundToInt

@Stable
private class CenterLayoutModifier(
    private val size: DpSize
) : LayoutModifier {

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)

        val sizePx = maxOf(placeable.width, size.width.roundToPx()) to
                maxOf(placeable.height, size.height.roundToPx())

        return layout(sizePx.first, sizePx.second) {
            val x = (sizePx.first - placeable.width) / 2f
            val y = (sizePx.second - placeable.height) / 2f

            placeable.placeRelative(x.roundToInt(), y.roundToInt())
        }
    }

    override fun equals(other: Any?): Boolean {
        val otherModifier = other as? CenterLayoutModifier ?: return false
        return size == otherModifier.size
    }

    override fun hashCode(): Int = size.hashCode()

}
