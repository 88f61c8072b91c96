/*
 * Extends j_2 with two Boolean-returning callbacks that each take a KeyEventWrapper.
 */
package app.input

import w1.j_2

interface KeyEventObserver : j_2 {
    fun onPreKeyEvent(keyEvent: KeyEventWrapper): Boolean

    fun onPostKeyEvent(keyEvent: KeyEventWrapper): Boolean
}
