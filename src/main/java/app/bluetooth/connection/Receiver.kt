/*
 * onData returns a fault to report, or null when the data was accepted.
 */
package app.bluetooth.connection

import org.dorbezo.mss.bluetooth.transport.TransportFault

interface Receiver {
    fun onData(data: ByteArray): TransportFault?

    fun onError(fault: TransportFault)
}
