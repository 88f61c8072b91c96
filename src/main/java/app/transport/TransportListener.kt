/*
 * Events a carrier delivers for readiness, payloads and faults, posted on the main thread by
 * BluetoothTransport.
 */
package app.transport

import org.dorbezo.mss.bluetooth.transport.TransportFault

/** Receives the events of a [Carrier]. */
interface TransportListener {
    fun onConnected()

    /** One decoded payload received from the device. */
    fun onData(data: ByteArray)

    fun onError(fault: TransportFault)
}
