/*
 * Wraps three status bytes and reads single bits as flags. For example, wifiState 0x05 gives
 * isWifiOn and isWifiStateFlagSet true and isWifiStateActive false.
 */
package app.wifi

import kotlin.experimental.and

data class WifiChannelState (
    private val wifiState: Byte,
    private val serversWifiLink: Byte,
    private val wiFiLevel: Byte
) {
    // Flags
    fun isWifiOn(): Boolean = (wifiState and 0x01).toInt() != 0 // Bit 0
    fun isWifiStateActive(): Boolean = (wifiState and 0x02).toInt() != 0 // Bit 1
    fun isWifiStateFlagSet(): Boolean = (wifiState and 0x04).toInt() != 0 // Bit 2
    /**
     * Only bit 0 of serversWifiLink is read.
     */
    fun isServersWifiLink(): Boolean = (serversWifiLink and 0x01).toInt() != 0 // Bit 0
}
