/*
 * Converts a Long to eight bytes, most significant first, which is ByteBuffer's default big-endian
 * order.
 */
package app.auth

import java.nio.ByteBuffer

internal object LongBytes {

    private val buffer: ByteBuffer = ByteBuffer.allocate(8)

    fun toBytes(value: Long): ByteArray {
        return ByteBuffer.allocate(8).putLong(0, value).array()
    }

}
