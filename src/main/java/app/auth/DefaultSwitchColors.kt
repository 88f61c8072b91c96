/*
 * Supplies Material switch thumb and track colors from eight fixed colors, one for each
 * combination of enabled and checked. During composition, Compose asks thumbColor and trackColor
 * for a color. Each picks it with the same four-way match and wraps it in a remembered State.
 * Value-based equals and hashCode make two instances holding the same colors compare equal.
 */
package app.auth

import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * The internal constructor means instances can only be created inside this module.
 */
class DefaultSwitchColors internal constructor(
    private val thumbEnabledChecked: Color,
    private val trackEnabledChecked: Color,
    private val thumbEnabledUnchecked: Color,
    private val trackEnabledUnchecked: Color,
    private val thumbDisabledChecked: Color,
    private val trackDisabledChecked: Color,
    private val thumbDisabledUnchecked: Color,
    private val trackDisabledUnchecked: Color
) : SwitchColors {
    @Composable
    override fun thumbColor(enabled: Boolean, checked: Boolean): State<Color> {
        // rememberUpdatedState keeps one State per call site and sets it to the newly chosen color
        // on each recomposition, so a change of enabled or checked updates that State.
        return rememberUpdatedState(
            when {
                // The branches cover all four cases; for example, enabled=false with checked=false
                // reaches else and yields thumbDisabledUnchecked.
                enabled && checked -> thumbEnabledChecked
                enabled && !checked -> thumbEnabledUnchecked
                !enabled && checked -> thumbDisabledChecked
                else -> thumbDisabledUnchecked
            }
        )
    }

    @Composable
    override fun trackColor(enabled: Boolean, checked: Boolean): State<Color> {
        return rememberUpdatedState(
            when {
                enabled && checked -> trackEnabledChecked
                enabled && !checked -> trackEnabledUnchecked
                !enabled && checked -> trackDisabledChecked
                else -> trackDisabledUnchecked
            }
        )
    }

    /**
     * Equal only when the other object is exactly this class and all eight colors match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as DefaultSwitchColors

        if (thumbEnabledChecked != other.thumbEnabledChecked) return false
        if (trackEnabledChecked != other.trackEnabledChecked) return false
        if (thumbEnabledUnchecked != other.thumbEnabledUnchecked) return false
        if (trackEnabledUnchecked != other.trackEnabledUnchecked) return false
        if (thumbDisabledChecked != other.thumbDisabledChecked) return false
        if (trackDisabledChecked != other.trackDisabledChecked) return false
        if (thumbDisabledUnchecked != other.thumbDisabledUnchecked) return false
        if (trackDisabledUnchecked != other.trackDisabledUnchecked) return false

        return true
    }

    /**
     * Folds the eight color hashes with multiplier 31 in the same field order that equals
     * compares, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = thumbEnabledChecked.hashCode()
        result = 31 * result + trackEnabledChecked.hashCode()
        result = 31 * result + thumbEnabledUnchecked.hashCode()
        result = 31 * result + trackEnabledUnchecked.hashCode()
        result = 31 * result + thumbDisabledChecked.hashCode()
        result = 31 * result + trackDisabledChecked.hashCode()
        result = 31 * result + thumbDisabledUnchecked.hashCode()
        result = 31 * result + trackDisabledUnchecked.hashCode()
        return result
    }
}
