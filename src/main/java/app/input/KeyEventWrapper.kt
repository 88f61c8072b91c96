package app.input

import android.view.KeyEvent

/**
 * This class wraps the actual Android Event for Hardware Key presses as sent by the platform.
 */
@JvmInline
value class KeyEventWrapper constructor(public val nativeKeyEvent: KeyEvent) {
    /**
     * Only the wrapped platform event is printed; the wrapper adds no state.
     */
    override fun toString(): String = "KeyEvent(nativeKeyEvent=$nativeKeyEvent)"
}
