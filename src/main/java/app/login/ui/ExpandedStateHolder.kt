/*
 * Each call returns a new MutableState that starts as false, so every menu begins closed and no
 * state is shared between calls.
 */
package app.login.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ExpandedStateHolder : (() -> MutableState<Boolean>) {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
