/*
 * Sends a scan request and waits up to 60 seconds for replies, reporting progress to an optional
 * listener. onData decodes each reply. An incorrect reply returns a fault, an access-point
 * notification or success sets progress to 100, and any other code returns null. reset puts
 * progress back to 0.
 */
package org.dorbezo.mss.bluetooth.command

import org.dorbezo.mss.bluetooth.transport.TransportFault
import transport.TransportOptions

class WifiConnectCommand(
    private val listener :CommandListener?
) : BluetoothCommand(listener, timeoutMs = 60_000){

    private var progress :Int = 0

    override fun onData(data: ByteArray): TransportFault? {
        when (ReplyDecoder.instance.decodeReply(data)) {
            ReplyCode.ErrorIncorrectReply -> {
                return TransportFault(1)
            }
            ReplyCode.NotifyWifiAccessPoint -> {
                progress = 100
                listener?.onCommandResult(this, progress)
                // Only this case also hands the data to the base class and returns its result.
                return super.onData(data)
            }
            ReplyCode.Success -> {
                progress = 100
                listener?.onCommandResult(this, progress)
            }
            else -> {}
        }
        return null
    }

    override fun reset() {
        super.reset()
        progress  = 0
    }

    override fun getProgress(): Int = progress

    override fun encode(options: TransportOptions): ByteArray =
        CommandEncoder.instance.scanRequest
}
