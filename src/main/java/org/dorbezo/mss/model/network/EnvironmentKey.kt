/*
 * Names three deployment environments, each with a string value equal to its name and a front and
 * back color from ThemeColors.
 */
package org.dorbezo.mss.model.network

import androidx.compose.ui.graphics.Color

import app.theme.ThemeColors

enum class EnvironmentKey(
    val value: String,
    val frontColor: Color,
    val backColor: Color
) {
    /**
     * Production gets white on red, unlike the other two environments.
     */
    PROD(
        value = "PROD",
        frontColor = ThemeColors.colorWhite,
        backColor = ThemeColors.colorRed,
    ),
    DEV(
        value = "DEV",
        frontColor = ThemeColors.colorWhite,
        backColor = ThemeColors.colorJade,
    ),
    QA(
        value = "QA",
        frontColor = ThemeColors.colorWhite,
        backColor = ThemeColors.colorPlum,
    )
}
