/*
 * A () -> Unit callback whose invocation does nothing at all.
 */
package app.login.ui

object NoOpVoidAction : (() -> Unit) {
    override fun invoke() {}
}
