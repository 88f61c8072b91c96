/*
 * Drives a GATT link through a fixed chain of callbacks. setListener connects, a connected state
 * starts service discovery, and discovery picks the write target and asks for a larger MTU. The
 * MTU answer, or a refused request, leads to subscribe, and the descriptor write ends in
 * onConnected. All mutable fields change only inside runnables posted to the main-thread handler,
 * so binder-thread callbacks never race one another. Every posted callback first checks that its
 * GATT object is still the current one, and disconnectGatt resets all link state so a later
 * connect starts clean.
 */
package app.transport

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.frame.DecodedListener
import app.frame.PayloadCodec
import org.dorbezo.mss.bluetooth.transport.TransportFault
import transport.TransportOptions
import java.util.ArrayDeque
import java.util.UUID

/**
 * Carrier over a Bluetooth LE GATT connection. Once connected it discovers the services, raises
 * the MTU and subscribes to the first characteristic that notifies; frames are written to the first
 * characteristic that accepts writes, in chunks that fit the MTU. Received bytes go through the
 * protocol, and each decoded payload reaches the listener. GATT callbacks are moved to the main
 * thread, where the connection manager works.
 */
@SuppressLint("MissingPermission")
class BluetoothTransport private constructor(
    private val context: Context,
    private val device: BluetoothDevice,
    private val protocol: PayloadCodec
) : Carrier {

    private val options = TransportOptions()
    /**
     * Every GATT callback is re-posted here, so the fields below change on the main thread only;
     * disconnectGatt also empties this queue.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var listener: TransportListener? = null
    private var gatt: BluetoothGatt? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Pending pieces of written frames, each at most chunkSize bytes, sent oldest first.
     */
    private val chunks = ArrayDeque<ByteArray>()
    /**
     * True while one chunk waits for its write confirmation; keeps writeNext from starting a
     * second GATT write.
     */
    private var writing = false
    /**
     * Payload room per write is the ATT MTU minus the 3-byte header: 23 - 3 = 20 bytes until an
     * MTU change is confirmed, and 257 after a granted request for 260.
     */
    private var chunkSize = DEFAULT_MTU - ATT_HEADER

    /**
     * Hands the codec's decoded payloads to whichever listener is set at that moment; with no
     * listener they are dropped.
     */
    private val decodedListener = object : DecodedListener {
        override fun onPayload(payload: ByteArray) {
            listener?.onData(payload)
        }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                // A callback from a GATT object that was closed or replaced is ignored.
                if (g !== gatt) return@post
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // Discovery starts only on a successful connect, and a discovery that cannot
                    // start tears the link down. A drop to disconnected does the same; other
                    // combinations, such as a failed status with a connected state, take no
                    // action.
                    if (!g.discoverServices()) fail()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    fail()
                }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            handler.post {
                if (g !== gatt) return@post
                // This collects all characteristics of all services, in service order, and the
                // first one with either write property becomes the write target.
                val characteristics = g.services.flatMap { it.characteristics }
                writeCharacteristic = characteristics.firstOrNull {
                    it.properties and (WRITE or WRITE_NO_RESPONSE) != 0
                }
                // A failed discovery or a device with no writable characteristic ends the link.
                if (status != BluetoothGatt.GATT_SUCCESS || writeCharacteristic == null) {
                    fail()
                } else if (!g.requestMtu(MAX_MTU)) {
                    subscribe(g)
                }
            }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            handler.post {
                if (g !== gatt) return@post
                // A refused MTU keeps the previous chunk size, and subscribing follows either way.
                if (status == BluetoothGatt.GATT_SUCCESS) chunkSize = mtu - ATT_HEADER
                subscribe(g)
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            handler.post {
                if (g !== gatt) return@post
                // Only here, with the subscription confirmed, is the listener told the link is
                // ready.
                if (status == BluetoothGatt.GATT_SUCCESS) listener?.onConnected() else fail()
            }
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // The value is copied before posting, so the main thread works on these bytes even if
            // the shared characteristic object holds a newer notification by then; a null value is
            // dropped.
            val data = characteristic.value?.copyOf() ?: return
            handler.post {
                // Raw notification bytes go into the codec, and complete payloads come back
                // through decodedListener.
                if (g === gatt) protocol.send(data)
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            handler.post {
                if (g !== gatt) return@post
                // Clearing the flag first lets writeNext send the next queued chunk.
                writing = false
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeNext()
                } else {
                    // A rejected write drops the remaining chunks but keeps the link open, and it
                    // is reported as a general error rather than a connection error.
                    chunks.clear()
                    listener?.onError(TransportFault(TransportFault.GENERAL_ERROR, "Write failed"))
                }
            }
        }
    }

    override fun protocol(): PayloadCodec = protocol

    override fun options(): TransportOptions = options

    override fun setListener(listener: TransportListener?) {
        this.listener = listener
        // The codec gets a listener only while this carrier has one, so decoded payloads always
        // have a target or go nowhere.
        protocol.setListener(if (listener == null) null else decodedListener)
        // Connects only when no GATT object exists yet, so setting a listener again does not open
        // a second link.
        if (listener != null && gatt == null) connect()
    }

    override fun write(data: ByteArray) {
        options.setBusy(true)
        // Splits data at the current chunk size: 45 bytes with a 20-byte chunk size queue as 20,
        // 20 and 5, and an empty array queues nothing.
        var offset = 0
        while (offset < data.size) {
            val end = minOf(offset + chunkSize, data.size)
            chunks.add(data.copyOfRange(offset, end))
            offset = end
        }
        // Starts sending unless a write is already in flight; until discovery has found a write
        // characteristic the chunks just stay queued.
        writeNext()
    }

    override fun stop() {
        // Tears down without reporting an error, then reconnects only when a listener is still
        // attached.
        disconnectGatt()
        if (listener != null) connect()
    }

    override fun close() {
        // Listener and codec are detached before teardown, so nothing decoded or reported reaches
        // the old listener afterwards.
        listener = null
        protocol.setListener(null)
        disconnectGatt()
    }

    private fun connect() {
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces the LE
        // transport on dual-mode devices.
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
    }

    private fun disconnectGatt() {
        // Drops runnables still posted for the old link so none of them runs after teardown.
        handler.removeCallbacksAndMessages(null)
        chunks.clear()
        writing = false
        writeCharacteristic = null
        // Restores the default-MTU chunk size so the next link starts from 20 bytes.
        chunkSize = DEFAULT_MTU - ATT_HEADER
        gatt?.disconnect()
        gatt?.close()
        // Clearing gatt makes any late callback of the closed object fail its identity check.
        gatt = null
    }

    /** Lost or refused links are reported as connection errors, which the manager retries. */
    private fun fail() {
        // Teardown comes before the report, so a listener that reconnects from onError starts from
        // reset state, because setListener sees gatt as null.
        disconnectGatt()
        listener?.onError(TransportFault(TransportFault.CONNECTION_ERROR))
    }

    /** Turns on notifications of the first characteristic that notifies or indicates. */
    private fun subscribe(g: BluetoothGatt) {
        // When a characteristic has both properties, NOTIFY wins in the descriptor value chosen
        // below.
        val notifying = g.services.flatMap { it.characteristics }.firstOrNull {
            it.properties and (NOTIFY or INDICATE) != 0
        }
        val descriptor = notifying?.getDescriptor(CLIENT_CONFIG)
        // No notifying characteristic, or a refused local enable, ends the link.
        if (notifying == null || !g.setCharacteristicNotification(notifying, true)) {
            fail()
        } else if (descriptor == null) {
            listener?.onConnected()
        } else {
            descriptor.value = if (notifying.properties and NOTIFY != 0) {
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            } else {
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            }
            // onDescriptorWrite reports the outcome; a write that cannot even be started fails at
            // once.
            if (!g.writeDescriptor(descriptor)) fail()
        }
    }

    /** Writes one chunk at a time; the next goes out when the previous write is confirmed. */
    private fun writeNext() {
        val g = gatt ?: return
        val characteristic = writeCharacteristic ?: return
        if (writing || chunks.isEmpty()) return
        // Acknowledged writes are used when the characteristic supports them; otherwise chunks go
        // without response.
        characteristic.writeType = if (characteristic.properties and WRITE != 0) {
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        } else {
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        }
        // poll removes the head chunk, so it is not sent again even if this write fails.
        characteristic.value = chunks.poll()
        // writing stays true until onCharacteristicWrite clears it; a write that cannot start
        // tears the whole link down.
        writing = g.writeCharacteristic(characteristic)
        if (!writing) fail()
    }

    companion object {
        /**
         * 23 is the ATT MTU in effect before any negotiation.
         */
        private const val DEFAULT_MTU = 23
        /**
         * Size asked for in requestMtu; the granted value arrives in onMtuChanged and may be
         * smaller.
         */
        private const val MAX_MTU = 260
        private const val ATT_HEADER = 3
        private const val WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE
        private const val WRITE_NO_RESPONSE = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        private const val NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY
        private const val INDICATE = BluetoothGattCharacteristic.PROPERTY_INDICATE

        /** Standard Client Characteristic Configuration descriptor. */
        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /**
         * Creates a carrier for [device]; it connects once a listener is set.
         * @throws TransportFault when Bluetooth is unavailable or turned off
         */
        @Throws(TransportFault::class)
        fun create(context: Context, device: BluetoothDevice, protocol: PayloadCodec): Carrier {
            // A missing adapter yields null here, which also fails the check, so no carrier is
            // built while Bluetooth cannot work.
            if (BluetoothAdapter.getDefaultAdapter()?.isEnabled != true) {
                throw TransportFault(TransportFault.CONNECTION_ERROR, "Bluetooth is off")
            }
            return BluetoothTransport(context, device, protocol)
        }
    }
}
