package app.bluetooth

import app.checksum.ChecksumCalculator

/**
 * Masks off sign extension so the result is in 0..255; byte -1 becomes 255.
 */
fun Byte.toUnsignedInt(): Int = toInt() and 0xFF

fun Byte.toUnsignedLong(): Long = toLong() and 0xFF

// The first byte holds the length; 0 when the frame is too short or the length does not fit the frame.
fun ByteArray.readFrameLength(): Int = when {
    size < 4 || get(0).toUnsignedInt() + 3 > size -> 0
    else -> get(0).toUnsignedInt()
}

// Checksum over the payload, which starts at index 3.
fun ByteArray.readPayload(): Short =
    ChecksumCalculator.calculate(this, 3, readFrameLength() + 3 - 1)

// Little-endian short at the given index, or 0 when the array is too short.
fun ByteArray.readShortAt(index: Int): Short =
    if (size < index + 2) 0
    else ((this[index].toUnsignedLong() or (this[index + 1].toUnsignedLong() shl 8)).toShort())

fun ByteArray.isInvalidFrame(): Boolean = !isValidFrame()

// A frame is valid when its length is set and the checksum stored at index 1 matches the payload.
fun ByteArray.isValidFrame(): Boolean {
    val payloadLength = readFrameLength()
    return payloadLength != 0 && readPayload() == readShortAt(1)
}

/**
 * byteNumber 0 gives the low byte and 1 the high byte; for 0x1234, 1 gives 0x12.
 */
fun Short.extractByte(byteNumber: Int): Byte =
    (toInt() shr (8 * byteNumber)).toByte()
