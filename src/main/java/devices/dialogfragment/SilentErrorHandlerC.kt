/*
 * Accepts any error and discards it, leaving no trace.
 */
package devices.dialogfragment

object SilentErrorHandlerC : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }
}
