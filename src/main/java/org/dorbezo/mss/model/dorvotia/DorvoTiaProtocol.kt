/*
 * Lists transport protocols, each with an integer code and a readable display name.
 */
package org.dorbezo.mss.model.dorvotia

enum class DorvoTiaProtocol(val value: Int, val displayName: String) {
    UProxConsole(0, "U-Prox Console"),
    SiaDc09Tcp(1, "SIA DC-09 TCP"),
    SiaDc09TcpPulse(2, "SIA DC-09 TCP-PULSE"),
    SiaDc09Udp(3, "SIA DC-09 UDP");
}
