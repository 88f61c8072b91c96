/*
 * Handles a click on one dropdown entry by reporting that entry to the caller first and then
 * closing the menu.
 */
package app.login.ui

import androidx.compose.runtime.MutableState

internal class DropDownItemClickAction(
    private val onItemSelected: (Any?) -> Unit,
    private val item: Any?,
    private val expanded: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        onItemSelected(item)
        expanded.value = false
    }
}
