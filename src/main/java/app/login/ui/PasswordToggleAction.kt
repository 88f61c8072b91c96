/*
 * Flips the shared passwordVisible state on every invocation, so repeated calls alternate it
 * between true and false.
 */
package app.login.ui

import androidx.compose.runtime.MutableState

class PasswordToggleAction(private val passwordVisible: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
