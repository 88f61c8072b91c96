/*
 * A do-nothing () -> Unit callback; invoking it has no effect.
 */
package app.login.ui

object NoOpAction : (() -> Unit) {
    override fun invoke() {}
}
