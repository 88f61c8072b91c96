/*
 * Security modes of a Wi-Fi network, each with an integer code.
 */
package org.dorbezo.mss.bluetooth.command

enum class WifiSecurityType (val value: Int){
    Unsecured(0),
    WEP(1),
    WPA_PSK(2),
    WPA2_PSK(3),
    WPA_WPA2_PSK(4),
    WPA2_ENTERPRISE(5)
}
