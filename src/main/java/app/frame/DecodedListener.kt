/*
 * A codec uses this callback to hand out each payload once it is fully decoded.
 */
package app.frame

/** Notified when a complete, decoded payload is available. */
interface DecodedListener {
    fun onPayload(payload: ByteArray)
}
