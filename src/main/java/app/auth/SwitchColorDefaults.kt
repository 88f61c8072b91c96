package app.auth

import androidx.compose.material3.MaterialTheme
import androidx.compose.material.ContentAlpha
import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

/**
 * The colors go to DefaultSwitchColors by position, so their order must match its parameters. The
 * track alphas are applied after the defaults resolve, to both the enabled and the disabled track
 * of that state. Thumbs never get an alpha. The checked track defaults to the checked thumb color.
 * Each disabled default composites the enabled color at the disabled content alpha over surface,
 * which yields an opaque, muted color.
 */
object SwitchColorDefaults {

    /**
     * Creates a [SwitchColors] that represents the different colors used in a
     * [Switch] for different states (on/off) and modes (enabled/disabled).
     *
     * @param checkedThumbColor default color of the thumb in checked state.
     * @param checkedTrackColor default color of the track in checked state.
     * @param checkedTrackAlpha default alpha of the track in checked state.
     * @param uncheckedThumbColor default color of the thumb in unchecked state.
     * @param uncheckedTrackColor default color of the track in unchecked state.
     * @param uncheckedTrackAlpha default alpha of the track in unchecked state.
     * @param disabledCheckedThumbColor color of the thumb, in disabled and checked state.
     * @param disabledCheckedTrackColor color of the track, in disabled and checked state.
     * @param disabledUncheckedThumbColor color of the thumb, in disabled and unchecked state.
     * @param disabledUncheckedTrackColor color of the track, in disabled and unchecked state.
     */
    @Composable
    fun switchColors(
        checkedThumbColor: Color = MaterialTheme.colorScheme.primary,
        checkedTrackColor: Color = checkedThumbColor,
        checkedTrackAlpha: Float = 1f,
        uncheckedThumbColor: Color = MaterialTheme.colorScheme.surface,
        uncheckedTrackColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        uncheckedTrackAlpha: Float = 1f,
        disabledCheckedThumbColor: Color =
            checkedThumbColor.copy(alpha = ContentAlpha.disabled)
                .compositeOver(MaterialTheme.colorScheme.surface),
        disabledCheckedTrackColor: Color =
            checkedTrackColor.copy(alpha = ContentAlpha.disabled)
                .compositeOver(MaterialTheme.colorScheme.surface),
        disabledUncheckedThumbColor: Color =
            uncheckedThumbColor.copy(alpha = ContentAlpha.disabled)
                .compositeOver(MaterialTheme.colorScheme.surface),
        disabledUncheckedTrackColor: Color =
            uncheckedTrackColor.copy(alpha = ContentAlpha.disabled)
                .compositeOver(MaterialTheme.colorScheme.surface)
    ): SwitchColors =
        DefaultSwitchColors(
            checkedThumbColor,
            checkedTrackColor.copy(alpha = checkedTrackAlpha),
            uncheckedThumbColor,
            uncheckedTrackColor.copy(alpha = uncheckedTrackAlpha),
            disabledCheckedThumbColor,
            disabledCheckedTrackColor.copy(alpha = checkedTrackAlpha),
            disabledUncheckedThumbColor,
            disabledUncheckedTrackColor.copy(alpha = uncheckedTrackAlpha)
        )

}
