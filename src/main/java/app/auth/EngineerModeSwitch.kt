/*
 * Wraps the Material Switch and passes the checked state and the callback through unchanged; only
 * the colours come from SwitchColorDefaults.
 */
package app.auth

import androidx.compose.material.Switch
import androidx.compose.runtime.Composable

/**
 * On/off switch in the app's switch colours.
 */
@Composable
fun EngineerModeSwitch(isChecked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Switch(
        checked = isChecked,
        onCheckedChange = onCheckedChange,
        colors = SwitchColorDefaults.switchColors()
    )
}
