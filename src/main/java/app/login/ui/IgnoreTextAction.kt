/*
 * Accepts a text value and discards it, filling any (String) -> Unit callback slot.
 */
package app.login.ui

object IgnoreTextAction : ((String) -> Unit) {
    override fun invoke(text: String) {}
}
