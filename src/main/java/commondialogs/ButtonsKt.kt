/*
 * Provides six pill-shaped Material 3 buttons, each full width and 50 dp high, that differ in
 * colors, border, padding and text style. Every one takes two separate flags. enabled is passed to
 * Button, which then uses its disabled colors and stops clicks. disabled swaps the label for a
 * spinning CircularProgressIndicator and makes the click lambda drop the call. Colors come from
 * MaterialTheme.colorScheme and ThemeColors.colorHaze, so they follow the theme around the caller.
 * No state is kept here: the caller owns both flags and recomposes to change them.
 */
package commondialogs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Haze-filled button whose 1 dp border matches the fill, so the outline blends in. Both flags have
 * defaults (enabled, not loading), so a caller needs only text and onClick.
 */
@Composable
fun ButtonNoBorders(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    // Button stays clickable while disabled is true, since only enabled turns it off. The guard in
    // the lambda is what stops a loading button from firing onClick. Zero content padding gives
    // the content the full 50 dp height.
    Button(
        onClick = { if (!disabled) onClick() },
        modifier = modifier.fillMaxWidth().height(50.dp),
        enabled = enabled,
        shape = CircleShape,
        border = BorderStroke(
            1.dp,
            ThemeColors.colorHaze
        ),
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeColors.colorHaze,
            contentColor = MaterialTheme.colorScheme.primary,
            disabledContentColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // Button's content runs in a RowScope, so align(CenterVertically) is the row alignment
        // that centres the spinner or label in the button height.
        if (disabled) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterVertically),
                color = MaterialTheme.colorScheme.onSurface,
                strokeWidth = 3.dp
            )
        } else {
            // When enabled is false the label is dimmed twice: disabledContentColor already has
            // alpha 0.5, and the alpha modifier multiplies by 0.5 again, so the text shows at
            // about 0.25 opacity.
            Text(
                text = text,
                modifier = Modifier.align(Alignment.CenterVertically).alpha(if (enabled) 1f else 0.5f),
                fontSize = MaterialTheme.typography.bodySmall.fontSize,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Haze fill with a full-opacity onSurface outline and onSurface content. Unlike the other haze
 * buttons, it keeps Material's default content padding.
 */
@Composable
fun ButtonSemiTransparent(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    Button(
        onClick = { if (!disabled) onClick() },
        modifier = modifier.fillMaxWidth().height(50.dp),
        enabled = enabled,
        shape = CircleShape,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface),
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeColors.colorHaze,
            contentColor = MaterialTheme.colorScheme.onSurface,
            disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
        )
    ) {
        // No color is given, so the spinner uses the library's default indicator color rather than
        // onSurface.
        if (disabled) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterVertically),
                strokeWidth = 3.dp
            )
        } else {
            // Here labelLarge sets the whole text style. fillMaxHeight stretches the text to the
            // row height left after the default padding.
            Text(
                text = text,
                modifier = Modifier.align(Alignment.CenterVertically).fillMaxHeight().alpha(if (enabled) 1f else 0.5f),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}


/**
 * Same layout as ButtonNoBorders, except the border takes colorScheme.onSurface at 0.5 alpha instead of the
 * fill color.
 */
@Composable
fun ButtonSemiTransparentNew(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    Button(
        onClick = { if (!disabled) onClick() },
        modifier = modifier.fillMaxWidth().height(50.dp),
        enabled = enabled,
        shape = CircleShape,
        border = BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
        ),
        colors = ButtonDefaults.buttonColors(
            containerColor = ThemeColors.colorHaze,
            contentColor = MaterialTheme.colorScheme.primary,
            disabledContentColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        if (disabled) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterVertically),
                color = MaterialTheme.colorScheme.onSurface,
                strokeWidth = 3.dp
            )
        } else {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.CenterVertically).alpha(if (enabled) 1f else 0.5f),
                fontSize = MaterialTheme.typography.bodySmall.fontSize,
                textAlign = TextAlign.Center
            )
        }
    }
}


/**
 * Secondary-colored button with no defaults for enabled or disabled, so every call site must pass
 * both.
 */
@Composable
fun ButtonViolet(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean,
    //enabled and disabled are different - disabled shows a progress indicator instead of the text, while enabled greys the button out.
    disabled: Boolean,
    onClick: Function0<Unit>
) {
    // The lambda checks enabled as well as disabled, so onClick runs only when the button is
    // enabled and not loading. No border argument is passed, so Button's default applies.
    Button(onClick = {
        if (!disabled && enabled) onClick()
    }, modifier = modifier.fillMaxWidth().height(50.dp),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.secondary,
            contentColor = MaterialTheme.colorScheme.onBackground,
            disabledContainerColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.5f),
            disabledContentColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
        )
    ) {
        if (disabled) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterVertically),
                color = MaterialTheme.colorScheme.onSurface,
                strokeWidth = 3.dp
            )
        } else {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.CenterVertically).fillMaxHeight().alpha(if (enabled) 1f else 0.5f),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }

}

/**
 * Same colors as ButtonViolet, but both flags have defaults, content padding is zero and the label
 * is a smaller centred bodySmall. Its click guard looks only at disabled and leaves enabled to
 * Button itself.
 */
@Composable
fun ButtonVioletNew(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onClick: Function0<Unit>
) {
    Button(
        onClick = { if (!disabled) onClick() },
        modifier = modifier.fillMaxWidth().height(50.dp),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.secondary,
            contentColor = MaterialTheme.colorScheme.onBackground,
            disabledContainerColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.5f),
            disabledContentColor = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        if (disabled) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterVertically),
                color = MaterialTheme.colorScheme.onSurface,
                strokeWidth = 3.dp
            )
        } else {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.CenterVertically).alpha(if (enabled) 1f else 0.5f),
                fontSize = MaterialTheme.typography.bodySmall.fontSize,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Error-colored button that, like ButtonViolet, requires both flags and checks both before calling
 * onClick.
 */
@Composable
fun CancelButton(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean,
    disabled: Boolean,
    onClick: Function0<Unit>
) {
    // The alpha on the whole button stacks with the disabled colors. When enabled is false, the
    // container is error at 0.5 × 0.5, about 0.25 opacity. The label combines 0.5 content alpha,
    // 0.5 text alpha and 0.5 button alpha, about 0.125.
    Button(onClick = {
        if (!disabled && enabled) onClick()
    },
        modifier = modifier.fillMaxWidth().height(50.dp).alpha(if (enabled) 1f else 0.5f),
        enabled = enabled,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
            disabledContainerColor = MaterialTheme.colorScheme.error.copy(alpha = 0.5f),
            disabledContentColor = MaterialTheme.colorScheme.onError.copy(alpha = 0.5f)
        )
    ) {
        // As in ButtonSemiTransparent, the spinner keeps the library default color.
        if (disabled) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.CenterVertically),
                strokeWidth = 3.dp
            )
        } else {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.CenterVertically).fillMaxHeight().alpha(if (enabled) 1f else 0.5f),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
