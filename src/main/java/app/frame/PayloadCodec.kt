/*
 * Defines a two-way codec: encode builds the outgoing bytes, and send parses incoming bytes into
 * payloads for the listener given to setListener.
 */
package app.frame

import transport.TransportOptions

interface PayloadCodec {
    fun setListener(listener: DecodedListener?)

    /** Maximum payload size. */
    val maxSize: Int

    /** Feeds raw received bytes; decoded payloads go to [DecodedListener.onPayload]. */
    fun send(data: ByteArray)

    /** Returns the fully‑encoded frame, or [data] unchanged in raw mode. */
    fun encode(data: ByteArray, options: TransportOptions): ByteArray
}
