/*
 * Outcomes returned by ReplyDecoder. Only the Error entries carry an errorCode, which is matched
 * against reply byte 4. Entries without one hold null, so they never match a byte.
 */
package org.dorbezo.mss.bluetooth.command

enum class ReplyCode(val errorCode: Byte? = null) {
    Success,
    Session,
    USSDReply,
    NotifyWifiAccessPoint,
    NotifyChannelsState,
    ErrorIncorrectReply(0x01),
    ErrorUnknownCommand(0x02),
    ErrorIllegalParameters(0x03),
    ErrorAccessDenied(0x05),
    ErrorSessionExpired(0x06),
    ErrorNotEnoughPrivileges(0x07),
    ErrorUnknownUser(0x08),
    ErrorBusy(0x09),
    ErrorArmDenied(0x0A),
    ErrorWrongLength(0x0B),
    ErrorIllegalIndex(0x0C)
}
