/*
 * Extends j_2 with Boolean-returning key down and key up callbacks on a KeyEventWrapper.
 */
package app.input

import w1.j_2

interface KeyPressHandler : j_2 {
    fun onKeyDown(keyEvent: KeyEventWrapper): Boolean

    fun onKeyUp(keyEvent: KeyEventWrapper): Boolean
}
