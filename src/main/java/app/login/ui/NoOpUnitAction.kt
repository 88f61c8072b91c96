/*
 * An empty () -> Unit callback for slots that require an action.
 */
package app.login.ui

object NoOpUnitAction : (() -> Unit) {
    override fun invoke() {}
}
