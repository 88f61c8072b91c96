package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.transport.Carrier
import app.frame.PayloadCodec
import app.transport.BluetoothTransport
import org.dorbezo.mss.bluetooth.transport.TransportFault

/**
 * Factory object for creating transport instances.
 */
object TransportFactory {
    /**
     * Creates a transport instance for the specified Bluetooth device.
     *
     * @param context Android context for transport operations
     * @param device Target Bluetooth device for connection
     * @param protocol Protocol used by the transport
     * @return Transport instance for the device
     */
    @Throws(TransportFault::class)
    fun createTransport(context: Context, device: BluetoothDevice, protocol: PayloadCodec): Carrier =
        BluetoothTransport.create(context, device, protocol)
}
