/*
 * One-byte codes for device kinds. The codes are not contiguous. CommandEncoder passes
 * CommunicatorWiFi to PropertyCommandBuilder when it builds the Wi-Fi payload.
 */
package org.dorbezo.mss.bluetooth.command

import org.jetbrains.annotations.Contract

enum class DeviceType(@get:Contract(pure = true) val value: Byte) {
    Panel(0x01),
    Group(0x02),
    Zone(0x03),
    Input(0x04),
    Output(0x05),
    Tamper(0x06),
    Power(0x07),
    Battery(0x08),
    CommunicatorIp(0x0A),
    CommunicatorGsm(0x0B),
    CommunicatorSrd(0x0C),
    QuariZo(0x0D),
    SimCard(0x12),
    Keyboard(0x14),
    Sensor(0x15),
    Transmitter(0x16),
    User(0x19),
    EthernetExtender(0x1D),
    CommunicatorWiFi(0x20),
    DorvoTia(0x23)
}
