/*
 * Draws the standard exposed-dropdown trailing arrow, whose direction follows the shared expanded
 * state it is given.
 */
package app.login.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DropDownArrowIcon(private val expanded: MutableState<Boolean>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun content() {
        // Reading expanded.value here makes the icon recompose whenever the menu opens or closes.
        ExposedDropdownMenuDefaults.TrailingIcon(expanded.value)
    }
}
