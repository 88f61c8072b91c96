package app.auth

import java.nio.ByteBuffer

internal object LongBytes {

    private val buffer: ByteBuffer = ByteBuffer.allocate(8)

    fun toBytes(value: Long): ByteArray {
        // ByteBuffer defaults to big-endian, so the high byte comes first.
        buffer.putLong(0, value)
        return buffer.array()
    }

}
