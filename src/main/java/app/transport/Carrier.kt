/*
 * A listener drives a carrier's lifecycle, write sends bytes already encoded through protocol(),
 * and stop and close differ only in whether the link comes back.
 */
package app.transport

import app.frame.PayloadCodec
import transport.TransportOptions

/** A link to one device that writes encoded frames and reports decoded payloads. */
interface Carrier {
    fun protocol(): PayloadCodec

    fun options(): TransportOptions

    /** A non-null listener starts the connection; null detaches it. */
    fun setListener(listener: TransportListener?)

    fun write(data: ByteArray)

    /** Drops the current link; the carrier connects again and reports onConnected. */
    fun stop()

    /** Drops the link for good. */
    fun close()
}
