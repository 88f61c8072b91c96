/*
 * Implemented by activities that EngineerFragment notifies before logging out.
 */
package app.ui2

interface ExitListener {
    fun exit()
}
