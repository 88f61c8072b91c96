/*
 * Provides a Material 3 theme for the app's composables. AppTheme picks one of two color schemes
 * from a dark-mode flag, builds the typography from that scheme, and passes both to MaterialTheme
 * around the caller's content. Both schemes take their listed roles from ThemeColors. Any role not
 * listed falls back to the defaults of lightColorScheme or darkColorScheme, so those unlisted
 * roles can differ between light and dark.
 */
package app.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The darkTheme default reads the system setting during composition, so the theme follows it
 * unless a caller passes an explicit value, such as in previews or tests.
 */
@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both schemes are top-level vals, built once when the file's values are first used, so this
    // only selects a reference and builds no scheme.
    val colors = when {
        darkTheme -> darkColors
        else -> lightColors
    }
    // Typography is built from the selected scheme, so headline and title styles take onBackground
    // and the others take onSurface. Text then keeps contrast with whichever scheme is active.
    MaterialTheme(colorScheme = colors, typography = typography(colors), content = content)
}

/**
 * onPrimary, onBackground and onError all share ThemeColors.onColor.
 */
private val lightColors = lightColorScheme(
    primary = ThemeColors.primary,
    onPrimary = ThemeColors.onColor,
    inversePrimary = ThemeColors.inversePrimary,
    secondary = ThemeColors.secondary,
    onSecondary = ThemeColors.onSecondary,
    secondaryContainer = ThemeColors.secondaryContainer,
    background = ThemeColors.background,
    onBackground = ThemeColors.onColor,
    surface = ThemeColors.surface,
    onSurface = ThemeColors.onSurface,
    onSurfaceVariant = ThemeColors.onSurfaceVariant,
    error = ThemeColors.error,
    onError = ThemeColors.onColor,

    )

// Same palette as the light scheme
private val darkColors = darkColorScheme(
    primary = ThemeColors.primary,
    onPrimary = ThemeColors.onColor,
    inversePrimary = ThemeColors.inversePrimary,
    secondary = ThemeColors.secondary,
    onSecondary = ThemeColors.onSecondary,
    secondaryContainer = ThemeColors.secondaryContainer,
    background = ThemeColors.background,
    onBackground = ThemeColors.onColor,
    surface = ThemeColors.surface,
    onSurface = ThemeColors.onSurface,
    onSurfaceVariant = ThemeColors.onSurfaceVariant,
    error = ThemeColors.error,
    onError = ThemeColors.onColor,
)

//Typography

private fun typography(colors: ColorScheme) = Typography(
    headlineLarge = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 30.sp,
        color = colors.onBackground
    ),

    headlineSmall = TextStyle(
        fontSize = 26.sp,
        color = colors.onBackground
    ),

    titleLarge = TextStyle(
        fontSize = 24.sp,
        color = colors.onBackground
    ),

    titleMedium = TextStyle(
        fontSize = 22.sp,
        color = colors.onBackground
    ),

    bodyLarge = TextStyle(
        fontSize = 20.sp,
        color = colors.onSurface
    ),

    titleSmall = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        color = colors.onSurface
    ),

    bodyMedium = TextStyle(
        fontSize = 16.sp,
        color = colors.onSurface
    ),

    bodySmall = TextStyle(
        fontSize = 14.sp,
        color = colors.onSurface,
    ),

    labelMedium = TextStyle(
        fontSize = 12.sp,
        color = colors.onSurface
    ),

    labelLarge = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 23.sp,
        color = colors.onBackground,
        letterSpacing = 0.5.sp

    )
)
