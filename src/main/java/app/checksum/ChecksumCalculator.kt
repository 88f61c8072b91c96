/*
 * A bitwise loop with eight shifts per byte and no lookup table. An empty range (from greater than
 * to) returns the initial 0xFFFF, which is -1 as a Short.
 */
package app.checksum

/**
 * CRC-16 (Modbus variant: polynomial 0xA001 reflected, initial value 0xFFFF) of frame bytes.
 */
object ChecksumCalculator {

    /** Checksum over [bytes] from index [from] to index [to], both inclusive. */
    fun calculate(bytes: ByteArray, from: Int, to: Int): Short {
        var crc = 0xFFFF
        for (i in from..to) {
            crc = crc xor (bytes[i].toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        return crc.toShort()
    }
}
