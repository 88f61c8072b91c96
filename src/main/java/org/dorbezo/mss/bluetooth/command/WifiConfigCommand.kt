/*
 * Bluetooth command with a 60-second timeout that sends the SSID and password frame built by
 * CommandEncoder. onData replaces the base behaviour. An incorrect reply returns
 * TransportFault(1), while a success sets progress to 100, which makes isComplete true, and
 * notifies the listener. Any other reply is ignored and leaves progress unchanged. reset clears
 * progress along with the base class's sent flag.
 */
package org.dorbezo.mss.bluetooth.command

import org.dorbezo.mss.bluetooth.command.ReplyCode.ErrorIncorrectReply
import org.dorbezo.mss.bluetooth.command.ReplyCode.Success
import org.dorbezo.mss.bluetooth.transport.TransportFault
import transport.TransportOptions

/**
 * Sends a command containing the SSID and password of a network.
 */
class WifiConfigCommand(
    private val listener2: CommandListener?,
    private val wifiName: String,
    private val wifiPassword: String
) : BluetoothCommand(listener2, 60_000) {

    private var progress = 0

    override fun onData(data: ByteArray): TransportFault? {
        val code = ReplyDecoder.instance.decodeReply(data)
        return when (code) {
            ErrorIncorrectReply -> TransportFault(1)
            Success -> {
                progress = 100
                listener2?.onCommandResult(this, progress)
                null
            }
            else -> null
        }
    }

    override fun reset() {
        super.reset()
        progress = 0
    }

    override fun getProgress(): Int = progress

    override fun encode(options: TransportOptions): ByteArray = CommandEncoder.instance.buildWifiCommand(wifiName, wifiPassword)
}
