/*
 * Closes a dropdown menu by setting the shared expanded state to false.
 */
package app.login.ui

import androidx.compose.runtime.MutableState

internal class CollapseMenuAction(private val expanded: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke() {
        expanded.value = false
    }
}
