/*
 * Runs one Bluetooth LE scan at a time through a single shared ScanCallback, keeping the active
 * scanner and client Callback in fields. startScan stops any previous scan, starts the new one,
 * reports SCANNING and posts a timed stop on the main looper. stopScan clears the fields and
 * reports STOPPED once. Each advertisement goes to onResult, which parses the frame and lets the
 * client decide.
 */
package scanner

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.math.pow

/**
 * Scans Bluetooth LE advertisements for beacon frames (manufacturer data 0x02 0x15, then a 16-byte
 * beacon UUID, major, minor and the signal power measured at 1 m). Each frame the callback accepts
 * is reported as a [Beacon] with an estimated distance. The scan stops by itself after its timeout.
 */
@SuppressLint("MissingPermission")
object BeaconScanner {

    enum class ScanMode(val settingsMode: Int) {
        /** Every advertisement is reported as soon as it is received. */
        IMMEDIATE_RESULTS(ScanSettings.SCAN_MODE_LOW_LATENCY)
    }

    enum class ScanState {
        SCANNING,
        STOPPED
    }

    /** [distance] is an estimate in meters. */
    class Beacon(val name: String, val device: BluetoothDevice, val distance: Double)

    interface Callback {
        fun onBeaconDetected(beacon: Beacon)

        /**
         * [serviceUuid] is the first advertised service UUID, or the beacon UUID when none is
         * advertised; [data] is the service data of that UUID, if any.
         */
        fun shouldAccept(name: String, serviceUuid: UUID, beaconUuid: UUID, distance: Double, data: ByteArray?): Boolean

        fun onStateChanged(state: ScanState)
    }

    /**
     * A main-thread handler used only for the timeout; stopScan removes all of its pending posts.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var scanner: BluetoothLeScanner? = null
    private var callback: Callback? = null

    /**
     * The same instance is used to start and to stop, because the platform matches stopScan by
     * callback object.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { onResult(it) }
        }

        // A failed scan ends the same way a timeout does, by reporting STOPPED.
        override fun onScanFailed(errorCode: Int) {
            stopScan()
        }
    }

    /**
     * Starts a scan that stops after [timeoutMs]; a scan already running is stopped first.
     * @throws IOException when Bluetooth LE scanning is unavailable or not allowed
     */
    @Throws(IOException::class)
    fun startScan(mode: ScanMode, callback: Callback, timeoutMs: Int) {
        // Stopping first cancels the old timeout and sends STOPPED to the previous callback before
        // the new one is stored.
        stopScan()
        val leScanner = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner
            ?: throw IOException("Bluetooth LE scanner is unavailable")
        val settings = ScanSettings.Builder()
            .setScanMode(mode.settingsMode)
            .setReportDelay(0)
            .build()
        // A SecurityException is rethrown as the declared IOException, and the fields are set only
        // after a successful start.
        try {
            leScanner.startScan(null, settings, scanCallback)
        } catch (e: SecurityException) {
            throw IOException(e)
        }
        scanner = leScanner
        this.callback = callback
        callback.onStateChanged(ScanState.SCANNING)
        // E.g. a timeoutMs of 10000 stops the scan ten seconds later unless stopScan runs first.
        handler.postDelayed({ stopScan() }, timeoutMs.toLong())
    }

    /** Does nothing when no scan is running. */
    fun stopScan() {
        // This runs before the early return, so a leftover timeout post is removed even when no
        // scan is active.
        handler.removeCallbacksAndMessages(null)
        val leScanner = scanner ?: return
        scanner = null
        try {
            leScanner.stopScan(scanCallback)
        } catch (e: Exception) {
            // The adapter was turned off or the permission revoked; the scan is over anyway.
        }
        // The callback is cleared before it is notified, so late results reaching onResult are
        // dropped.
        val stopped = callback
        callback = null
        stopped?.onStateChanged(ScanState.STOPPED)
    }

    /**
     * Drops results that lack a callback, a scan record or a device name. The frame is the first
     * manufacturer entry that starts 0x02 0x15 and has at least 23 bytes, and its UUID is read
     * from bytes 2 to 17 as two big-endian longs.
     */
    private fun onResult(result: ScanResult) {
        val current = callback ?: return
        val record = result.scanRecord ?: return
        val name = record.deviceName ?: return
        val frame = (0 until record.manufacturerSpecificData.size())
            .map { record.manufacturerSpecificData.valueAt(it) }
            .firstOrNull { it != null && it.size >= BEACON_FRAME_SIZE && it[0] == 0x02.toByte() && it[1] == 0x15.toByte() }
            ?: return
        val buffer = ByteBuffer.wrap(frame, 2, 16)
        val beaconUuid = UUID(buffer.long, buffer.long)
        // The last frame byte is signed, so a stored 0xC5 reads as -59.
        val measuredPower = frame[BEACON_FRAME_SIZE - 1].toInt()
        // Uses a path-loss exponent of 2: measured power -59 with RSSI -79 gives 10^(20/20) = 10
        // m, and equal values give 1 m.
        val distance = 10.0.pow((measuredPower - result.rssi) / 20.0)
        val serviceUuid = record.serviceUuids?.firstOrNull()
        val data = serviceUuid?.let { record.getServiceData(it) }
        if (current.shouldAccept(name, serviceUuid?.uuid ?: beaconUuid, beaconUuid, distance, data)) {
            current.onBeaconDetected(Beacon(name, result.device, distance))
        }
    }

    /** 0x02 0x15, UUID (16), major (2), minor (2), measured power (1). */
    private const val BEACON_FRAME_SIZE = 23
}
