/*
 * Builds a byte command with a three-byte header (device type, request code, and a running length
 * at index 2), followed by an id byte, a size byte and the value bytes for each property. The
 * constructor writes the header. putString and putBytes append entries and add to byte 2.
 * toByteArray copies out only the bytes written so far.
 */
package org.dorbezo.mss.bluetooth.command

import java.nio.charset.Charset

class PropertyCommandBuilder {
    private val charset = Charset.forName("UTF-8")
    /**
     * The capacity is fixed: any write that pushes length past 210 throws
     * ArrayIndexOutOfBoundsException.
     */
    private val buffer = ByteArray(210)
    private var length = 0
    private var propertyCount = 0

    constructor(itemType: DeviceType, requestCode : Int = 1) {
        buffer[length++] = itemType.value
        buffer[length++] = requestCode.toByte()
        // byte 2 accumulates the length of the property entries
        length++
    }

    private fun addToLength(i: Int) {
        // The sum is truncated to 8 bits, so a total above 127 reads back as a negative Byte.
        buffer[2] = (buffer[2] + i).toByte()
    }

    fun toByteArray(): ByteArray {
        // A builder with no properties yields three bytes, with byte 2 still zero.
        val resultBuffer = ByteArray(length)
        System.arraycopy(buffer, 0, resultBuffer, 0, length)
        return resultBuffer
    }

    fun putString(propertyId: PropertyId, value: String) {
        val bytes = value.toByteArray(charset)
        putBytes(propertyId, bytes)
    }

    fun putBytes(propertyId: PropertyId, value: ByteArray){
        buffer[length++] = propertyId.value
        var bufferLength = 1
        // For example, with the id written at index 4, length is 5, so the size byte goes to 5 and
        // the value copy starts at targetIndex 6.
        val targetIndex = length + bufferLength
        buffer[length++] = value.size.toByte()
        if (value.isNotEmpty()) {
            System.arraycopy(value, 0, buffer, targetIndex, value.size)
            length += value.size
        }
        // id byte, size byte and the value itself
        addToLength(value.size + 2)
        propertyCount++
    }
}
