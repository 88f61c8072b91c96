/*
 * Subclasses supply the frame rules through isComplete and frameLength. feed keeps a partial frame
 * in buffer and length between calls, so a frame split across reads is joined. isComplete is
 * always asked before the length limit is applied.
 */
package app.frame

/**
 * Cuts a received byte stream into frames of [startByte], header and payload. Bytes before a start
 * byte are reported as discarded. A frame collects until [isComplete] accepts it; one that grows
 * past lenOffset + [frameLength] + lenBytes without being complete is discarded.
 *
 * @param lenOffset header size, i.e. where the payload starts
 * @param lenBytes bytes that follow the payload
 * @param minFrame payload room of the frame buffer
 */
abstract class FrameParser(
    private val startByte: Byte,
    private val lenOffset: Int,
    private val lenBytes: Int,
    minFrame: Int,
    private val listener: FrameListener
) {
    private val buffer = ByteArray(lenOffset + minFrame + lenBytes)
    private var length = 0

    /** [buf] holds the frame from index 0; [length] bytes of it are filled. */
    abstract fun isComplete(buf: ByteArray, length: Int): Boolean

    /** Payload length declared by the frame starting at [start]. */
    abstract fun frameLength(buf: ByteArray, start: Int): Int

    fun feed(data: ByteArray) {
        var garbageStart = -1
        for (i in data.indices) {
            val b = data[i]
            // Non-start bytes are skipped only outside a frame. The run is reported with an
            // exclusive end, so [7, 8, start] reports indices 0 to 2.
            if (length == 0 && b != startByte) {
                if (garbageStart < 0) garbageStart = i
                continue
            }
            if (garbageStart >= 0) {
                listener.onDiscard(data, garbageStart, i)
                garbageStart = -1
            }
            buffer[length++] = b
            // frameLength reads the header, so no check is made until the header is complete.
            if (length < lenOffset) continue
            if (isComplete(buffer, length)) {
                listener.onFrame(buffer, 0, length)
                length = 0
            } else if (length >= lenOffset + frameLength(buffer, 0) + lenBytes || length == buffer.size) {
                listener.onDiscard(buffer, 0, length)
                length = 0
            }
        }
        // A garbage run at the end of data is reported now, not carried into the next call.
        if (garbageStart >= 0) listener.onDiscard(data, garbageStart, data.size)
    }
}
