/*
 * Wraps raw Int key action codes in an inline value class with three predefined constants; the
 * internal constructor means only this module can create further codes.
 */
package app.input

/**
 * Raw integer codes of key actions.
 */
@JvmInline
value class KeyActionCodes internal constructor(@Suppress("unused") private val value:

                                                Int) {
    companion object {
        val KeyDown = KeyActionCodes(0)

        val KeyClick = KeyActionCodes(1)

        val KeyLongPress = KeyActionCodes(2)
    }
}
