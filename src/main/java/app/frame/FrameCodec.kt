/*
 * Encrypts outgoing payloads into frames made of a 0xBC start byte, a one-byte length and the
 * ciphertext, and turns incoming bytes back into decrypted payloads. encode stores the transport
 * options that send later reads, so encode must run before send. In raw mode, bytes pass through
 * unchanged in both directions. Otherwise incoming bytes go to frameParser, whose completed frames
 * reach payloadHandler. payloadHandler strips the two header bytes, decrypts the rest and calls
 * the listener. Because this is a singleton object, all callers share the same listener and
 * options.
 */
package app.frame

import transport.TransportOptions
import yc.Cipher

/** Looks for 0xBC <len> … payload … <len bytes> */
object FrameCodec : PayloadCodec {

    private const val START = 0xBC.toByte()
    private const val MAX_PAYLOAD = 255     // 1‑byte field

    private var listener: DecodedListener? = null

    private var options: TransportOptions? = null

    private val key = buildKey(ByteArray(0))

    private val payloadHandler = object : FrameListener {
        override fun onFrame(buf: ByteArray, base: Int, end: Int) {
            // Gives the payload size after the two header bytes; for example, base 0 and end 7
            // give 5 bytes at indices 2 to 6.
            val len = end - (base + 2) + 0
            // Frames with no payload bytes are dropped without reaching the listener.
            if (len >= 1) {
                if (listener == null) return
                val payload = decrypt(buf.copyOfRange(base +2, base + 2 + len))
                listener!!.onPayload(payload)
            }
        }
        override fun onDiscard(buf: ByteArray, base: Int, end: Int) {
        }
    }

    private val frameParser = object : FrameParser(
        startByte = START,
        lenOffset = 2,
        lenBytes  = 0,
        minFrame  = MAX_PAYLOAD,
        listener  = payloadHandler
    ) {

        // toUByte keeps lengths from 128 to 255 positive, so 0xC8 reads as 200 rather than -56.
        private fun declaredLength(buf: ByteArray): Int =
            if (buf.size >= 2) (buf[1].toUByte()).toInt() else 0

        override fun isComplete(buf: ByteArray, length: Int): Boolean =
            length - 2 == buf[1].toUByte().toInt()

        override fun frameLength(buf: ByteArray, start: Int): Int =
            declaredLength(buf).let { if (it > MAX_PAYLOAD) 0 else it }
    }

    override val maxSize: Int = MAX_PAYLOAD

    // After we receive what radio sent to us we need to parse it
    override fun send(data: ByteArray) {
        if (options!!.isRaw) {
            listener!!.onPayload(data)
        } else {
            frameParser.feed(data)
        }
    }

    override fun setListener(listener: DecodedListener?) {
        this.listener = listener
    }

    // Before sending we use this function to encode our payload to actual frame
    override fun encode(data: ByteArray, options: TransportOptions): ByteArray {
        // Remembered so that later calls to send know whether to parse frames or pass bytes
        // through.
        this.options = options
        if (options.isRaw) {
            return data
        }
        return buildPayload(data);
    }

    private fun buildPayload(data: ByteArray): ByteArray {

        val finalData = Cipher.encrypt(key, data);

        // The frame is two header bytes plus the ciphertext, so 10 ciphertext bytes give a 12-byte
        // frame.
        val result = ByteArray(2 + finalData.size)
        result[0] = START
        result[1] = finalData.size.toByte()
        System.arraycopy(finalData, 0, result, 2, finalData.size)
        return result
    }

    // Eight 32-bit key words, then extra key bytes
    private fun buildKey(extra: ByteArray): Cipher.Key =
        Cipher.Key(
            0x00000000, 0x00000000, 0x00000000, 0x00000000,
            0x00000000, 0x00000000, 0x00000000, 0x00000000,
            extra
        )

    private fun decrypt(data: ByteArray): ByteArray = Cipher.decrypt(key, data)

}
