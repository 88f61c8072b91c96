/*
 * One-byte command types stored at frame position 3. CommandEncoder writes request types there,
 * and ReplyDecoder maps reply types back by matching value.
 */
package org.dorbezo.mss.bluetooth.command

import org.jetbrains.annotations.Contract

enum class EncCommandType(@get:Contract(pure = true) val value: Byte) {
    ENC_CMD_REPLY_SUCCESS(1),
    ENC_CMD_REPLY_ERROR(2),
    ENC_CMD_CREATE_OR_UPDATE(16),
    ENC_CMD_GET_SCANNED_WIFI_ACCESS_POINTS(21),
    ENC_CMD_NOTIFY_SCANNED_WIFI_ACCESS_POINT(22),
    ENC_CMD_NOTIFY_CHANNELS_STATE(23);
}
