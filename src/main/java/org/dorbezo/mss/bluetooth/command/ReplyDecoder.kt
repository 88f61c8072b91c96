/*
 * Turns device bytes into app values from a single shared instance. decodeReply classifies a whole
 * frame by its command-type byte. decodeHeader and decodeAccessPoint read fields at fixed offsets
 * from arrays the caller supplies. Frames rejected by isInvalidFrame, and unknown types, both map
 * to ErrorIncorrectReply.
 */
package org.dorbezo.mss.bluetooth.command

import app.bluetooth.isInvalidFrame
import app.ui.adapters.WifiAccessPoint
import app.wifi.WifiChannelState
import java.nio.ByteBuffer
import java.nio.charset.Charset
import org.dorbezo.mss.bluetooth.command.EncCommandType.ENC_CMD_NOTIFY_CHANNELS_STATE
import org.dorbezo.mss.bluetooth.command.EncCommandType.ENC_CMD_NOTIFY_SCANNED_WIFI_ACCESS_POINT
import org.dorbezo.mss.bluetooth.command.EncCommandType.ENC_CMD_REPLY_ERROR
import org.dorbezo.mss.bluetooth.command.EncCommandType.ENC_CMD_REPLY_SUCCESS
import org.dorbezo.mss.bluetooth.command.ReplyCode.ErrorIncorrectReply
import org.dorbezo.mss.bluetooth.command.ReplyCode.NotifyChannelsState
import org.dorbezo.mss.bluetooth.command.ReplyCode.NotifyWifiAccessPoint
import org.dorbezo.mss.bluetooth.command.ReplyCode.Success
import org.dorbezo.mss.bluetooth.command.WifiSecurityType.Unsecured

/**
 * Responsible for decoding device reply packets.
 */
class ReplyDecoder private constructor() {
    /**
     * Needs at least 10 bytes, otherwise indexing throws. Note the order of the fields: the level
     * comes from byte 9 and the server link from byte 8.
     */
    fun decodeHeader(data: ByteArray): WifiChannelState {
        return WifiChannelState(
            wifiState = data[7],
            wiFiLevel = data[9],
            serversWifiLink = data[8]
        )
    }

    /**
     * Byte 0 holds the security type, byte 1 the level, byte 2 the quality, and the rest is the
     * UTF-8 name. An unknown security code falls back to Unsecured. Fewer than three bytes throws,
     * and exactly three gives an empty name.
     */
    fun decodeAccessPoint(data: ByteArray): WifiAccessPoint {
        val securityType = WifiSecurityType.values().firstOrNull { it.value == data[0].toInt() }

        val level = data[1]
        val quality = data[2]

        val bytesForName = ByteBuffer.wrap(data.copyOfRange(3, data.size))
        val name = charset.decode(bytesForName).toString()

        return WifiAccessPoint(name, securityType ?: Unsecured, level.toInt(), quality)
    }

    /**
     * Session and USSDReply are never returned here. For example, an error frame (type 2) with
     * byte 4 = 0x09 gives ErrorBusy. An unmatched error code also gives ErrorIncorrectReply, so it
     * looks the same as a malformed frame.
     */
    fun decodeReply(payload: ByteArray): ReplyCode {
        if (payload.isInvalidFrame()) {
            return ErrorIncorrectReply
        }

        val commandType = EncCommandType.values().firstOrNull { it.value == payload[POSITION_COMMAND_TYPE] }

        return when (commandType) {
            ENC_CMD_REPLY_SUCCESS -> Success
            ENC_CMD_REPLY_ERROR -> ReplyCode.values().firstOrNull { it.errorCode == payload[POSITION_ERROR_CODE] } ?: ErrorIncorrectReply
            ENC_CMD_NOTIFY_SCANNED_WIFI_ACCESS_POINT -> NotifyWifiAccessPoint
            ENC_CMD_NOTIFY_CHANNELS_STATE -> NotifyChannelsState
            else -> ErrorIncorrectReply
        }
    }

    companion object {
        val instance = ReplyDecoder()
        private val charset = Charset.forName("UTF-8")
    }
}

private const val POSITION_COMMAND_TYPE = 3
private const val POSITION_ERROR_CODE = 4
