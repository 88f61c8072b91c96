/*
 * Runs a Bluetooth Wi-Fi setup screen for one device: it connects, collects the access points the
 * device reports, sends the network name and password the user picks, and follows the reported
 * Wi-Fi state until the device is online or the attempt fails. onStart calls startProcess, which
 * checks permission and the adapter, then calls startTransport. That builds a ConnectionManager,
 * registers transportCallback and sends WifiConnectCommand. Each incoming frame goes through
 * handleResponse, which fills the list or passes a channel state to handleWifiState. Choosing a
 * network leads to processPassword. The waitingForConnect and internetTimeoutFired flags and two
 * 20-second timers decide when a state report becomes feedback, and onStop tears all of it down.
 */
package org.dorbezo.mss.bluetooth.view

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import app.binding.ActivityWifiConfigureBinding
import app.bluetooth.TransportFactory
import app.bluetooth.connection.AbstractReceiver
import app.bluetooth.connection.ConnectionManager
import app.bluetooth.toUnsignedInt
import app.frame.FrameCodec
import app.ui.adapters.WifiAccessPoint
import app.ui.adapters.WifiAccessPointAdapter
import app.ui2.observeOnMain
import app.wifi.WifiChannelState
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToFailWindowNoRetry
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import androidx.activity.enableEdgeToEdge
import org.dorbezo.mss.R
import org.dorbezo.mss.bluetooth.command.BluetoothCommand
import org.dorbezo.mss.bluetooth.command.CommandListener
import org.dorbezo.mss.bluetooth.command.ReplyCode
import org.dorbezo.mss.bluetooth.command.ReplyDecoder
import org.dorbezo.mss.bluetooth.command.WifiConfigCommand
import org.dorbezo.mss.bluetooth.command.WifiConnectCommand
import org.dorbezo.mss.bluetooth.transport.TransportFault
import java.util.concurrent.TimeUnit

class WifiConfigureActivity : AppCompatActivity() {
    /**
     * Read from "serialExtra", or empty when absent. It is shown in colon-separated pairs and
     * passed on to WifiConnectedActivity.
     */
    private lateinit var serial: String
    /**
     * Read from "beaconExtra". It must be a BluetoothDevice, because onCreate throws a
     * NullPointerException otherwise.
     */
    private lateinit var bluetoothDevice: BluetoothDevice
    /**
     * Null until startTransport runs and null again after stopTransport. Every send goes through
     * ?., so a send made while this is null does nothing.
     */
    private var transport: ConnectionManager? = null
    /**
     * Disposed before each restart and in onStop, so only one internet timer is pending at a time.
     */
    private var internetTimeoutDisposable: Disposable? = null
    /**
     * Likewise replaced on each startAccessTimeout and disposed in onStop.
     */
    private var accessPointsTimeoutDisposable: Disposable? = null
    /**
     * Created in processPassword. handleWifiState and the timers either turn it into a failure
     * window or dismiss it.
     */
    private var progressDialog: DialogFragment? = null
    /**
     * Set to true only when the WifiConfigCommand result arrives. While it is true, channel-state
     * reports produce feedback. It is cleared on Connected, on a failure state or when the
     * internet timer runs out.
     */
    private var waitingForConnect = false
    private var internetTimeoutFired = false  // Set once the internet timeout was started for the current attempt
    /**
     * Tapping an access point passes its network name to showPasswordDialog.
     */
    val adapter = WifiAccessPointAdapter { showPasswordDialog(it) }

    /**
     * Added to the ConnectionManager in startTransport and removed in stopTransport.
     */
    private val transportCallback = object: AbstractReceiver(){

        // Each received frame is handed to handleResponse, and null is returned as the fault
        // result.
        override fun onData(data: ByteArray): TransportFault? {
            handleResponse(data)
            return null
        }

        // Any fault turns an open progress dialog into a failure window with an empty retry
        // action. Only connectionLost also dismisses it and offers ConnectionLostDialog.
        override fun onError(fault: TransportFault) {
            "Fault with $fault"
            progressDialog?.let{ dialog ->
                dialog.changeToFailWindow({}, null)
            }
            when (fault.code){
                TransportFault.connectionLost -> {
                    progressDialog?.dismiss()
                    showErrorDialog()
                }
            }
        }
    }

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityWifiConfigureBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast followed by !! makes a missing or wrongly typed extra throw here.
        bluetoothDevice = (intent.getParcelableExtra<Parcelable>("beaconExtra") as? BluetoothDevice)!!
        serial = intent.getStringExtra("serialExtra") ?: ""

        setContentView(binding.root)
        binding.accessPointList.adapter = adapter
        setupRecyclerDivider()
        hideScanProgress()

        enableEdgeToEdge()
    }

    private fun setupRecyclerDivider() {
        val divider = DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL)
        val drawable = AppCompatResources.getDrawable(applicationContext, R.drawable.divider_rv_vertical_space)
        divider.setDrawable(drawable!!)
        binding.accessPointList.addItemDecoration(divider)
    }

    @SuppressLint("MissingPermission")
    private fun checkBluetoothEnabled():Boolean{
        // The comparison with false is true only when an adapter exists and is off. With no
        // adapter the value is null, so the method returns true. Request code 1 is matched in
        // onActivityResult.
        return if(BluetoothAdapter.getDefaultAdapter()?.isEnabled == false) {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1)
            false
        } else
            true
    }

    private fun checkLocationPermission():Boolean{
        // When permission is missing it asks with request code 4 and returns false, so the caller
        // stops and onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                4
            )
        }
        return false
    }

    private fun goToSearchPanel(){
        finish()
    }

    private fun handleResponse(bs: ByteArray) {
        // Worked case: if bs[0] is 10, end is 12 and data holds bytes 4 through 12 inclusive,
        // which is 9 bytes. bs must be at least end + 1 bytes long, or slice throws.
        val end = bs.get(0).toUnsignedInt() + 2
        val data = bs.slice(IntRange(4, end)).toByteArray()
        val decoder = ReplyDecoder.instance
        // The reply code is decoded from the whole frame, while the payload decoders get the
        // sliced data. An access point report keeps the connect button disabled, and a
        // channel-state report enables it.
        when(decoder.decodeReply(bs)) {
            ReplyCode.NotifyWifiAccessPoint -> {
                handleAccessPoint(decoder.decodeAccessPoint(data))
                runOnUiThread {
                    with(binding){
                        connectButton.isEnabled = false
                        connectButton.alpha = 0.5f
                    }
                }
            }
            ReplyCode.NotifyChannelsState -> {
                handleChannelsState(decoder.decodeHeader(data))
                runOnUiThread {
                    with(binding){
                        connectButton.isEnabled = true
                        connectButton.alpha = 1.0f
                    }
                }
            }
            else -> {}
        }
    }

    private fun handleWifiState(channelState: WifiChannelState, showFeedback: Boolean){
        // The first matching check wins. For example, a set Wi-Fi state flag gives PasswordIssue
        // even when isServersWifiLink is also true.
        val state = when {
            channelState.isWifiStateFlagSet() -> WifiState.PasswordIssue
            channelState.isServersWifiLink() -> WifiState.Connected
            channelState.isWifiOn().not() -> WifiState.NoLink
            channelState.isWifiStateActive().not() -> WifiState.ConfigurationIssue
            else -> WifiState.WaitCloudConnect
        }
        // The indicator is updated on every report, but the dialog and navigation react only when
        // showFeedback is true.
        showWifiState(state)
        if(showFeedback) {
            when (state) {
                // With no progress dialog the message is skipped, but the flag reset below still
                // ends the attempt.
                WifiState.ConfigurationIssue -> progressDialog?.let {
                    val message =
                        getString(R.string.feature_error_connect_wifi_message_configuration)
                    val hint = getString(R.string.feature_error_connect_wifi_hint_configuration)
                    it.changeToFailWindowNoRetry(message, hint)
                }

                WifiState.PasswordIssue -> progressDialog?.let {
                    val message = getString(R.string.feature_error_connect_wifi_message)
                    val hint = getString(R.string.feature_error_connect_wifi_hint_password)
                    it.changeToFailWindowNoRetry(message, hint)
                }

                WifiState.NoLink -> progressDialog?.let {
                    val message = getString(R.string.feature_error_connect_wifi_message)
                    val hint = getString(R.string.feature_error_connect_wifi_hint_link)
                    it.changeToFailWindowNoRetry(message, hint)
                }

                // Success closes this screen and opens WifiConnectedActivity with the serial.
                WifiState.Connected->{
                    progressDialog?.dismiss()
                    waitingForConnect = false
                    val intent = Intent(applicationContext, WifiConnectedActivity::class.java)
                    intent.putExtra("serialExtra", serial)
                    startActivity(intent)
                    finish()
                }

                WifiState.WaitCloudConnect ->{
                    // Start the internet timeout only once per connection attempt
                    if (waitingForConnect && !internetTimeoutFired) {
                        // Later WaitCloudConnect reports do not restart the 20-second timer,
                        // because this flag stays true until a failure, the timer's own expiry or
                        // onStop resets it.
                        internetTimeoutFired = true
                        startPasswordTimer()
                    }
                }

                else -> {}
            }
            // Each failure state ends the attempt. Clearing both flags and cancelling the timer
            // stops a late timer from overwriting the failure message and lets the next password
            // submission start a new timer.
            if (state == WifiState.ConfigurationIssue || state == WifiState.PasswordIssue || state == WifiState.NoLink) {
                waitingForConnect = false
                internetTimeoutFired = false
                internetTimeoutDisposable?.dispose()
            }
        }
    }

    private fun handleChannelsState(channelState: WifiChannelState) {
        // Passes waitingForConnect as the feedback switch, so reports that arrive before a
        // password is sent only update the indicator.
        if (waitingForConnect)
            handleWifiState(channelState, true)
        else
            handleWifiState(channelState, false)
    }

    private fun handleAccessPoint(result: WifiAccessPoint) {
        runOnUiThread {
            with(binding) {
                noApsView.visibility = View.GONE
                adapter.add(result)
                connectingView.visibility = View.GONE
            }
        }
    }

    /**
     * The selection is cleared and the progress dialog is shown before sending. waitingForConnect
     * turns true only in the command callback, not on send. A TransportFault thrown by send closes
     * the dialog and offers retry.
     */
    private fun processPassword(name: String, password: String) {
        try {
            adapter.clearSelection()
            val message = getString(R.string.feature_configure_wifi_connecting)
            progressDialog = DialogHelper.showProcessDialog(message, supportFragmentManager)
            transport?.send(
                WifiConfigCommand(object : CommandListener {
                    override fun onCommandResult(command: BluetoothCommand, resultCode: Int) {
                        waitingForConnect = true
                    }
                }, name, password)
            )
        }catch (e: TransportFault){
            progressDialog?.dismiss()
            showErrorDialog()
        }
    }

    private fun bindClickListeners() {
        binding.connectButton.setOnClickListener{ startProcess() }
    }

    private fun showSerialNumber() {
        // For example, "A1B2C3" becomes "A1:B2:C3", and an odd length leaves a single last
        // character, so "ABC" becomes "AB:C".
        val serial = serial.chunked(2).joinToString(":")
        with(binding){
            serialText.text = serial
            hintText.setText(R.string.feature_panel_wifi_configuration_message)
        }
    }

    private fun hideScanProgress() {
        binding.scanProgress.visibility = View.GONE
    }

    private fun showPasswordDialog(networkName: String) {
        // The dialog calls processPassword back with the network name and the entered password.
        val dialog = WifiPasswordDialog.create(networkName, ::processPassword)
        DialogHelper.showDialogFragment(dialog, supportFragmentManager)
    }

    private fun showErrorDialog() {
        // Retry runs startProcess again, and the other choice finishes the activity.
        val dialog = ConnectionLostDialog.create(::startProcess, ::goToSearchPanel)
        DialogHelper.showDialogFragment(dialog, supportFragmentManager)
    }

    private fun showWifiState(wifiState: WifiState) {
        runOnUiThread {
            with(binding) {
                wifiStateText.setText(wifiState.text)
                wifiStateText.setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        wifiState.colorRes
                    )
                )
                wifiIcon.setImageResource(wifiState.image)
            }
        }
    }

    private fun startTransport() {
        try {
            // Any earlier connection is disconnected first, so repeated calls do not leave a
            // second connection open.
            transport?.disconnect()
            val carrier = TransportFactory.createTransport(
                applicationContext,
                bluetoothDevice,
                FrameCodec
            )
            // The receiver is registered before the first send, so replies to WifiConnectCommand
            // reach handleResponse.
            transport = ConnectionManager(carrier).also { it.addReceiver(transportCallback) }
            transport?.send(WifiConnectCommand(object : CommandListener {
                override fun onCommandResult(command: BluetoothCommand, resultCode: Int) {
                    // The access point timer starts only once the connect command reports a
                    // result.
                    startAccessTimeout()
                }
            }))

            // The connecting state is shown and connect stays disabled until a channel-state
            // report or the access point timer enables it.
            runOnUiThread {
                with(binding){
                    connectingView.visibility = View.VISIBLE
                    noApsView.visibility = View.GONE
                    connectButton.isEnabled = false
                    connectButton.alpha = 0.5f
                }
            }
        } catch (e: TransportFault) {
            e.printStackTrace()
            progressDialog?.dismiss()
            showErrorDialog()
        }
    }

    private fun startProcess() {
        // Because && short-circuits, Bluetooth is checked only after permission is granted. Either
        // failed check starts a system request whose answer returns through the result callbacks
        // below.
        if (checkLocationPermission() && checkBluetoothEnabled()) {
            adapter.clear()
            startTransport()
        }
    }

    private fun startPasswordTimer() {
        internetTimeoutDisposable?.dispose()
        // After 20 seconds, a pending attempt is ended with an internet failure message in the
        // progress dialog.
        internetTimeoutDisposable = Observable.timer(20, TimeUnit.SECONDS)
            .observeOnMain()
            .subscribeBy {
                // Only report while still waiting for the connection
                if (!waitingForConnect) return@subscribeBy
                waitingForConnect = false
                internetTimeoutFired = false  // reset so next attempt can fire again
                progressDialog?.let {
                    val message = getString(R.string.feature_error_connect_wifi_message_internet)
                    val hint = getString(R.string.feature_error_connect_wifi_hint_configuration)
                    it.changeToFailWindowNoRetry(message, hint)
                }
            }
    }

    private fun startAccessTimeout() {
        accessPointsTimeoutDisposable?.dispose()
        // After 20 seconds, the empty view is shown if no access point has arrived. The connect
        // button is enabled in either case.
        accessPointsTimeoutDisposable = Observable.timer(20, TimeUnit.SECONDS)
            .observeOnMain()
            .subscribeBy { _ ->
                with(binding) {
                    if (adapter.itemCount == 0) {
                        noApsView.visibility = View.VISIBLE
                        connectingView.visibility = View.GONE
                    }
                    connectButton.isEnabled = true
                    connectButton.alpha = 1.0f
                }
            }
    }

    /**
     * The receiver is removed and the connection closed, and the reference is cleared so later
     * sends are skipped.
     */
    private fun stopTransport(){
        transport?.removeReceiver(transportCallback)
        transport?.disconnect()
        transport = null

    }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 comes from checkBluetoothEnabled. A refusal closes the screen, and acceptance
        // reruns startProcess, which checks both conditions again.
        if(requestCode == 1){
            if(resultCode != RESULT_OK){
                finish()
            }else{
                startProcess()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 4 comes from checkLocationPermission. Granting goes straight to startTransport
        // without the Bluetooth check or adapter.clear, and denial closes the screen.
        if (requestCode == 4) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTransport()
            } else {
                finish()
            }
        }
    }

    /**
     * The whole process restarts each time the screen becomes visible, which matches the teardown
     * in onStop.
     */
    override fun onStart() {
        super.onStart()
        bindClickListeners()
        showSerialNumber()
        startProcess()
    }

    /**
     * internetTimeoutFired is reset so that the attempt started by the next onStart can arm the
     * internet timer again.
     */
    override fun onStop() {
        super.onStop()
        stopTransport()
        internetTimeoutDisposable?.dispose()
        internetTimeoutFired = false
        accessPointsTimeoutDisposable?.dispose()
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Each state supplies the colour, text and icon resources that showWifiState applies to the
     * indicator.
     */
    private enum class WifiState(val colorRes: Int, val text: Int, val image: Int){
        Connected(
            R.color.greenOk,
            R.string.feature_configure_wifi_state_ok,
            R.drawable.ic_wifi_green
        ),
        PasswordIssue(
            R.color.yellowIssue,
            R.string.feature_configure_wifi_state_incorrect_password,
            R.drawable.ic_wifi_yellow
        ),
        NoLink(
            R.color.orangeFilter,
            R.string.feature_configure_wifi_state_no_link,
            R.drawable.ic_wifi_orange
        ),
        ConfigurationIssue(
            R.color.greyDevice,
            R.string.feature_configure_wifi_state_incorrect_configuration,
            R.drawable.ic_wifi_grey
        ),
        WaitCloudConnect(
            R.color.orangeFilter,
            R.string.features_internet_connection_lost,
            R.drawable.ic_wifi_orange
        )
    }

    companion object
}
