/*
 * Builds outgoing frames for the Wi-Fi communicator from a single shared instance. Each request
 * builds a payload and wraps it with encodeFrame. In the frame layout, byte 0 holds payload length
 * plus one, bytes 1–2 hold a checksum, byte 3 holds the command type, and the payload starts at
 * byte 4.
 */
package org.dorbezo.mss.bluetooth.command

import app.bluetooth.extractByte
import app.bluetooth.readPayload
import org.dorbezo.mss.bluetooth.command.DeviceType.CommunicatorWiFi
import org.dorbezo.mss.bluetooth.command.EncCommandType.ENC_CMD_CREATE_OR_UPDATE
import org.dorbezo.mss.bluetooth.command.EncCommandType.ENC_CMD_GET_SCANNED_WIFI_ACCESS_POINTS
import org.dorbezo.mss.bluetooth.command.PropertyId.Password
import org.dorbezo.mss.bluetooth.command.PropertyId.WifiAccessPoint

/**
 * Responsible for constructing the command packets.
 */
class CommandEncoder private constructor() {
    private fun buildWifiPayload(wifiName: String, password: String): ByteArray {
        val communicatorWifi = PropertyCommandBuilder(CommunicatorWiFi)
        communicatorWifi.putString(WifiAccessPoint, wifiName)
        communicatorWifi.putString(Password, password)
        return communicatorWifi.toByteArray()
    }

    /**
     * The checksum is read after bytes 0 and 3 and the payload are written, but before bytes 1 and
     * 2 are set, so it covers those two positions while they are still zero. For example, a 7-byte
     * payload gives an 11-byte frame with result[0] = 8. Byte 0 wraps for payloads of 255 bytes or
     * more: 300 bytes gives 301.toByte() = 45.
     */
    private fun encodeFrame(payload: ByteArray?, commandType: EncCommandType): ByteArray {
        val length = 4 + (payload?.size ?: 0)
        val result = ByteArray(length)
        result[0] = ((payload?.size ?: 0) + 1).toByte()
        result[POSITION_COMMAND_TYPE] = commandType.value
        if (payload != null && payload.isNotEmpty()) {
            System.arraycopy(payload, 0, result, POSITION_PAYLOAD, payload.size)
        }

        // Checksum over the whole frame, stored in bytes 1 and 2
        val checksumCRC16 = result.readPayload()
        result[1] = checksumCRC16.extractByte(0)
        result[2] = checksumCRC16.extractByte(1)

        return result
    }

    /**
     * Each access builds a new seven-zero-byte payload, which yields an 11-byte frame of type
     * ENC_CMD_GET_SCANNED_WIFI_ACCESS_POINTS.
     */
    val scanRequest: ByteArray
        get() {
            val request = byteArrayOf(
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte(),
                0x00.toByte()
            )
            return encodeFrame(request, ENC_CMD_GET_SCANNED_WIFI_ACCESS_POINTS)
        }

    /**
     * The payload is four zero pattern bytes, then three zero mask bytes, then the property data
     * for CommunicatorWiFi. It is framed as ENC_CMD_CREATE_OR_UPDATE.
     */
    fun buildWifiCommand(wifiName: String, password: String): ByteArray {
        val result = ArrayList<Byte>()
        val payload = buildWifiPayload(wifiName, password)
        val pattern = byteArrayOf(0, 0, 0, 0)
        val mask = byteArrayOf(0, 0, 0)
        for (aPattern in pattern) {
            result.add(aPattern)
        }
        for (aMask in mask) {
            result.add(aMask)
        }
        for (aPayload in payload) {
            result.add(aPayload)
        }

        return encodeFrame(result.toByteArray(), ENC_CMD_CREATE_OR_UPDATE)
    }

    companion object {
        val instance = CommandEncoder()
    }
}

/**
 * These constants are file-private, so ReplyDecoder's constant with the same name does not clash.
 * Both must stay equal to the frame layout above.
 */
private const val POSITION_COMMAND_TYPE = 3
private const val POSITION_PAYLOAD = 4
