/*
 * Runs a panel registration flow as a Compose navigation graph of seven screens, all sharing one
 * view model, with a step counter drawn above them. When the view model's success event is true,
 * the activity checks location permission, location providers, Bluetooth permissions and adapter
 * state in that order, and asks for whatever is missing. Permission and activity results call back
 * into the same check, so the scan starts once every request has been granted. A scan is limited
 * to 10 seconds by a countdown timer, and viewModel.isRegistering tracks it. Accepted beacons
 * become de-duplicated entries in viewModel.pendingPanels.
 */
package org.dorbezo.mss.panelOperation

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem

import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.UUID
import io.reactivex.rxjava3.functions.Predicate

import ixrevia.PanelAddState as AddPanelState
import ixrevia.PanelAddViewModel as AddPanelViewModel
import org.dorbezo.mss.general.ThreeDotsActivity as BaseActivity
import dialog.WifiSetupDialog
import commondialogs.DialogHelper as DialogManager
import app.common.getEnvironments as availableEnvironments
import app.devices.FoundPanelItem
import app.auth.PanelInfo as PanelModels
import app.auth.DeviceIcons as PanelSerials
import scanner.BeaconScanner
import screens.PanelAddByBluetoothScreen
import quarora.PanelAddBySerialView as PanelAddBySerialScreen
import quarora.PanelAddSelectCountryView as PanelAddSelectCountryScreen
import quarora.PanelAddSelectTimeZoneView as PanelAddSelectTimezoneScreen
import quarora.PanelAddStartView as PanelAddStartScreen
import quarora.panelAddSuccessView as PanelAddSuccessScreen
import quarora.PanelAddToAccountView as PanelAddToAccountScreen
import app.network2.ServerConfig as AppSettings
import androidx.activity.enableEdgeToEdge
import app.theme.AppTheme
import app.theme.StyledModifiers.gradientBackground

import org.dorbezo.mss.R
import org.dorbezo.mss.bluetooth.view.WifiConfigureActivity
import org.dorbezo.mss.compose.NavigationRoute as AppRoute
import org.dorbezo.mss.observeLiveData as observeChanges

class AddPanelActivity : BaseActivity() {

    /**
     * Serves both as the NavHost start destination and as the progress route while the back stack
     * has no entry yet.
     */
    private val startRoute = AppRoute.PanelAddStart.route

    /**
     * Set in onCreate before any observer or screen reads it, and shared by every screen in
     * MainNavHost, so state carries from step to step.
     */
    private lateinit var viewModel: AddPanelViewModel

    /**
     * Null until the first scan; each new scan replaces it after cancelling the old one.
     */
    private var scanTimer: CountDownTimer? = null

    /**
     * Shows the current step out of six, based on the route that ContentHolder derives from the
     * back stack.
     */
    @Composable
    private fun PanelAddProgress(
        modifier: Modifier = Modifier,
        route: String,
    ) {
        Column(
            modifier = modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(
                    horizontal = 16.dp,
                    vertical = 20.dp
                ),
            verticalArrangement = Arrangement.spacedBy(
                8.dp,
                Alignment.CenterVertically
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Step number of the current route within the six registration steps
            val count = when (AppRoute.values()
                .first { it.route == route.split("/").first() }) {
                // The route is cut at the first "/" before matching, so routes with arguments
                // still match their base route. If no AppRoute matches, first throws. For example,
                // the timezone route gives count 4 and progress 4 / 6.0f, about 0.67.
                AppRoute.PanelAddBySerial, AppRoute.PanelAddByBluetooth -> 2
                AppRoute.PanelAddSelectCountry -> 3
                AppRoute.PanelAddSelectTimezone -> 4
                AppRoute.PanelAddToAccount -> 5
                AppRoute.PanelAddSuccess -> 6
                else -> 1
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title switches to the success message only on the sixth step.
                Text(
                    text = stringResource(
                        if (count == 6) {
                            R.string.base_success_message
                        } else {
                            R.string.feature_panel_binding_preparing_for_registration_title
                        }
                    ),
                    style = MaterialTheme.typography.bodyMedium
                )
                Row {
                    Text(
                        text = count.toString(),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = "/6",
                        modifier = Modifier.alpha(0.5f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            LinearProgressIndicator(
                progress = count / 6.0f,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.onSurface,
            )
        }
    }

    /**
     * Shared entry point for the success event and for the permission and activity results; it
     * does nothing until every check in canScan passes.
     */
    private fun tryStartScan() {
        if (canScan()) {
            startScan()
        }
    }

    /**
     * Returns true when there is no adapter, so a missing adapter does not block the caller. A
     * disabled adapter returns false. If permissions allow, it also asks the user to enable
     * Bluetooth with request code 1, which onActivityResult handles.
     */
    @SuppressLint("MissingPermission")
    private fun ensureBluetoothEnabled(): Boolean {
        if (android.bluetooth.BluetoothAdapter.getDefaultAdapter() != null) {
            if (!android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled) {
                if (checkBluetoothPermissions()) {
                    val btEnableIntent =
                        Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(btEnableIntent, 1)
                }
                return false
            }
        }
        return true
    }

    /**
     * Below Android S this always returns true. From S on, it returns true only when both
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are granted. Otherwise it requests both with code 6 and
     * returns false, and onRequestPermissionsResult continues from there.
     */
    private fun checkBluetoothPermissions(): Boolean {
        var isBluetoothPermissionsGranted = false
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    (ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(
                                this,
                                android.Manifest.permission.BLUETOOTH_CONNECT
                            ) != PackageManager.PERMISSION_GRANTED))
        ) {
            isBluetoothPermissionsGranted = true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ), 6
            )
        }
        return isBluetoothPermissionsGranted
    }

    /**
     * Because && short-circuits, the request to enable the adapter is only made after the runtime
     * permissions are granted, so only one system prompt appears at a time.
     */
    private fun isBluetoothReady(): Boolean {
        return checkBluetoothPermissions() && ensureBluetoothEnabled()
    }

    /**
     * Shows the location dialog when neither the GPS provider nor the network provider is on. The
     * user's choice there decides whether the flow goes on.
     */
    private fun ensureLocationServicesEnabled(): Boolean {
        if (!isLocationProviderEnabled()) {
            showLocationDialog()
            return false
        }
        return true
    }

    /**
     * Returns false and requests the permission with code 4 when it is missing. The scan resumes
     * from onRequestPermissionsResult.
     */
    private fun checkFineLocationPermission(): Boolean {
        var result = false
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            result = true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                4
            )
        }
        return result
    }

    private fun isLocationReady(): Boolean {
        return checkFineLocationPermission() && ensureLocationServicesEnabled()
    }

    /**
     * From S on, a beacon is ignored when BLUETOOTH_CONNECT is not granted, because reading
     * beacon.device.name needs it. The device name must have at least six characters.
     */
    private fun onBeaconFound(beacon: BeaconScanner.Beacon) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED)
        ) {
            val bleName = beacon.name
            val bleNameType = PanelSerials.deviceTypeFromName(bleName)
            val macAddressLastSymbols = beacon.device.name
            if (macAddressLastSymbols != null) {
                if (macAddressLastSymbols.length >= 6) {
                    // The device code hex for the name's type is put in front of the stripped
                    // device name. toColonSeparated then turns, for example, "AABBCCDDEEFF" into
                    // "AA:BB:CC:DD:EE:FF".
                    val mac = PanelSerials.deviceCodeHex(bleNameType) +
                            PanelSerials.stripPrefix(macAddressLastSymbols)
                    val deviceName = toColonSeparated(mac)
                    val distance = DISTANCE_FORMAT.format(beacon.distance)
                    val isNewDevice = PanelModels.isMpw(bleName) ||
                            PanelModels.isUhw(bleName) ||
                            PanelModels.isMpe(bleName)
                    val distanceText = getDistanceText(this, distance)
                    // Repeated detections of the same panel during one scan are dropped by
                    // comparing the colon-separated serial.
                    val alreadyFound = viewModel.pendingPanels.any { it.serialText == deviceName }
                    if (!alreadyFound) {
                        viewModel.pendingPanels.add(
                            FoundPanelItem(
                                getString(bleNameType.stringValue),
                                deviceName,
                                distanceText.toString(),
                                isNewDevice
                            ) { defaultAction ->
                                if (isNewDevice) {
                                    // Only new device types get the confirmation dialog on click;
                                    // it receives the serial without colons. Other panels run the
                                    // default action directly.
                                    showBeaconConfirmDialog(
                                        deviceName.replace(":", ""),
                                        beacon,
                                        defaultAction
                                    )
                                } else {
                                    defaultAction.invoke()
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startScan() {
        try {
            // Only the Bluetooth checks are repeated here; location was already checked by canScan
            // on the way in.
            if (isBluetoothReady()) {
                viewModel.isRegistering.value = true
                // The timer and the duration passed to the scanner are both 10 * 1000 ms.
                startScanTimer()
                BeaconScanner.startScan(
                    BeaconScanner.ScanMode.IMMEDIATE_RESULTS,
                    object : BeaconScanner.Callback {
                        override fun onBeaconDetected(beacon: BeaconScanner.Beacon) {
                            onBeaconFound(beacon)
                        }

                        override fun shouldAccept(
                            name: String,
                            serviceUuid: UUID,
                            beaconUuid: UUID,
                            distance: Double,
                            data: ByteArray?
                        ): Boolean {
                            // A beacon is accepted only when all three hold: distance within the
                            // filter, beacon UUID equal to SERVICE_UUID, and a name that
                            // PanelModels recognises.
                            return DISTANCE_FILTER.test(distance) &&
                                    beaconUuid == SERVICE_UUID &&
                                    PanelModels.isKnownPanel(name)
                        }

                        override fun onStateChanged(state: BeaconScanner.ScanState) {
                            // When the scanner reports STOPPED, only the timer and the flag are
                            // reset, since the scanner has already stopped.
                            if (state == BeaconScanner.ScanState.STOPPED)
                                stopScanAndResetState()
                        }
                    }, 10 * 1000
                )
            }
        } catch (e: IOException) {
            // A scan that fails to start with IOException clears the registering flag, so the UI
            // does not stay in the scanning state.
            stopScanAndResetState()
        }
    }

    /**
     * Both dialog callbacks run the item's default action. The second one also opens Wi-Fi
     * configuration for this beacon.
     */
    private fun showBeaconConfirmDialog(serial: String, beacon: BeaconScanner.Beacon, action: () -> Unit) {
        val dialog = WifiSetupDialog.newInstance({ action.invoke() }
        ) {
            action.invoke()
            openWifiConfigure(beacon, serial)
        }
        DialogManager.showDialogFragment(dialog, supportFragmentManager)
    }

    private fun showLocationDialog() {
        // Creates a new dialog only when none is showing, so repeated readiness checks do not
        // stack dialogs.
        if (locationDialog == null || locationDialog?.isShowing == false) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.feature_request_location_header)
            builder.setPositiveButton("Ok") { _, _ -> openLocationSettings() }
            // Cancelling ends the activity, because scanning cannot continue with location
            // services off.
            builder.setNegativeButton(R.string.base_button_cancel) { _, _ -> finish() }
            locationDialog = builder.create()
            locationDialog?.show()
        }
    }

    /**
     * Passes the Bluetooth device and the colon-free serial under the extra keys "beaconExtra" and
     * "serialExtra".
     */
    private fun openWifiConfigure(beacon: BeaconScanner.Beacon, serial: String) {
        val intent = Intent(applicationContext, WifiConfigureActivity::class.java)
        intent.putExtra("beaconExtra", beacon.device)
        intent.putExtra("serialExtra", serial)
        this.startActivity(intent)
    }

    /**
     * Holds the last location dialog so that showLocationDialog can tell whether one is already
     * visible.
     */
    private var locationDialog: AlertDialog? = null

    /**
     * Location is checked first. Together with the short-circuit inside each helper, only one
     * missing requirement is requested per attempt.
     */
    private fun canScan() = isLocationReady() && isBluetoothReady()

    /**
     * Either provider being on is enough. If a provider query throws, the activity finishes and
     * this returns false.
     */
    private fun isLocationProviderEnabled(): Boolean {
        var gps_enabled = false
        var network_enabled = false
        val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE)
                as android.location.LocationManager
        try {
            network_enabled = locationManager
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
            gps_enabled = locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
            finish()
        }
        return gps_enabled || network_enabled
    }

    /**
     * Does not stop the scanner itself; stopScanning adds that when the scanner may still be
     * running.
     */
    private fun stopScanAndResetState() {
        scanTimer?.cancel()
        viewModel.isRegistering.value = false
    }

    /**
     * The old timer is cancelled first so that restarted scans never leave two timers running.
     * onTick does nothing; only onFinish matters, and it stops the scan after 10 seconds.
     */
    private fun startScanTimer() {
        scanTimer?.cancel()
        scanTimer = object : CountDownTimer(10 * 1000, 100) {
            override fun onTick(p0: Long) {
            }
            override fun onFinish() {
                stopScanning()
            }
        }
        scanTimer?.start()
    }

    private fun openLocationSettings() {
        val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The activity is started from the application context rather than the activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)
    }

    private fun stopScanning() {
        BeaconScanner.stopScan()
        stopScanAndResetState()
    }

    /**
     * A true success event starts the permission and scan chain; a false one stops any running
     * scan.
     */
    private fun observeLoading() {
        viewModel.successEvent.observeChanges(this) {
            if (it) {
                tryStartScan()
            } else {
                stopScanning()
            }
        }
    }

    private fun observeFinished() {
        // Any error event ends the activity, whatever its value.
        viewModel.errorEvent.observeChanges(this) {
            finish()
        }
    }

    /**
     * Applies a serial passed in the launching intent, then removes the extra so a later call on
     * the same intent object does nothing. A passed serial also sets ownershipChecked.
     */
    private fun handleSerialPassed() {
        val serialPassed = intent?.getStringExtra("serialPassed") ?: return
        intent.removeExtra("serialPassed")
        viewModel.macAddress.value = serialPassed
        viewModel.ownershipChecked = true
    }

    /**
     * Precondition: the input must be non-empty and of even length. Each two-character pair is
     * followed by a colon, and the trailing colon is deleted at the end.
     */
    private fun toColonSeparated(macWithoutColons: String): String {
        val stringBuilder = StringBuilder()
        for (i in macWithoutColons.indices step 2) {
            stringBuilder
                .append(macWithoutColons.substring(i, i + 2))
                .append(':')
        }
        stringBuilder.deleteCharAt(stringBuilder.length - 1)
        return stringBuilder.toString()
    }

    /**
     * Fills the meters string resource with a distance already rounded by DISTANCE_FORMAT.
     */
    private fun getDistanceText(context: Context, roundedDistance: String): CharSequence {
        return context.getString(R.string.distance_action_meters, roundedDistance)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.feature_device_register_panel_info_header)
        enableEdgeToEdge()
        // The view model must exist before the observers and handleSerialPassed run, since all
        // three read it.
        viewModel = ViewModelProvider(this).get(AddPanelViewModel::class.java)
        observeLoading()
        observeFinished()
        handleSerialPassed()
        val currentEnvironment = AppSettings.currentEnvironmentKey(this)
        val environment =
            availableEnvironments().firstOrNull() { it.keyValue == currentEnvironment }
                ?: availableEnvironments().last()
        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // All screen content, progress bar included, is drawn inside ContentHolder.
                ContentHolder()
            }
        }
    }

    @Composable
    private fun ContentHolder() {
        AppTheme {
            val modifier = Modifier.fillMaxSize()
            Column(
                // Light and dark theme currently share the same modifier
                modifier = if (isSystemInDarkTheme()) {
                    modifier.gradientBackground()
                } else {
                    modifier.gradientBackground()
                },
                horizontalAlignment = Alignment.Start
            ) {
                val navController = rememberNavController()
                val backStackEntry by navController.currentBackStackEntryAsState()
                // derivedStateOf reads the back stack state, so currentRoute updates on each
                // navigation even though remember has no key.
                val currentRoute by remember {
                    derivedStateOf { backStackEntry?.destination?.route ?: startRoute }
                }
                PanelAddProgress(route = currentRoute)
                MainNavHost(
                    navController = navController,
                    startDestination = startRoute,
                )
            }
        }
    }

    /**
     * Registers each registration step under its graph route. Every screen except the success
     * screen also receives the navController, so it can move to the next step itself.
     */
    @Composable
    fun MainNavHost(
        modifier: Modifier = Modifier,
        navController: NavHostController,
        startDestination: String
    ) {
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = modifier,
        ) {
            composable(
                route = AppRoute.PanelAddStart.toRouteForGraph()
            ) {
                PanelAddStartScreen(
                    navController = navController,
                    viewModel = viewModel
                )
            }

            composable(
                route = AppRoute.PanelAddBySerial.toRouteForGraph()
            ) {
                PanelAddBySerialScreen(
                    navController = navController,
                    viewModel = viewModel
                )
            }

            composable(
                route = AppRoute.PanelAddByBluetooth.toRouteForGraph()
            ) {
                PanelAddByBluetoothScreen(
                    navController = navController,
                    viewModel = viewModel
                )
            }

            composable(
                route = AppRoute.PanelAddSelectCountry.toRouteForGraph()
            ) {
                PanelAddSelectCountryScreen(
                    navController = navController,
                    viewModel = viewModel
                )
            }

            composable(
                route = AppRoute.PanelAddSelectTimezone.toRouteForGraph()
            ) {
                PanelAddSelectTimezoneScreen(
                    navController = navController,
                    viewModel = viewModel
                )
            }

            composable(
                route = AppRoute.PanelAddToAccount.toRouteForGraph()
            ) {
                PanelAddToAccountScreen(
                    navController = navController,
                    viewModel = viewModel
                )
            }

            composable(
                route = AppRoute.PanelAddSuccess.toRouteForGraph()
            ) {
                PanelAddSuccessScreen(
                    viewModel = viewModel
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is stored before handleSerialPassed runs, because that method reads the
        // activity's current intent.
        setIntent(intent)
        handleSerialPassed()
    }

    /**
     * Back from the success state closes the activity instead of returning to an earlier step.
     * From the loading state, openPanelSetup is called before the normal back handling.
     */
    override fun onBackPressed() {
        if (viewModel.uiState.value is AddPanelState.Success) {
            finish()
        } else {
            if (viewModel.uiState.value is AddPanelState.Loading) {
                viewModel.openPanelSetup()
            }
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                finish()
            } else {
                tryStartScan()
            }
        }
        // Code 1 is the Bluetooth enable request from ensureBluetoothEnabled. Refusing it ends the
        // activity; accepting it retries the whole readiness chain.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                finish()
            } else {
                tryStartScan()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults:
        IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Code 4 is the fine location request. Denial ends the activity, and a grant retries
            // the readiness chain.
            4 -> {
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    tryStartScan()
                } else {
                    finish()
                }
            }
            // Code 6 is the Bluetooth permission request. Only the first result, for
            // BLUETOOTH_SCAN, decides whether to retry or finish.
            6 -> {
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    tryStartScan()
                } else {
                    finish()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button closes the whole activity rather than moving back through
            // the navigation graph.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scanner is stopped when the activity is destroyed, so no callbacks reach it
        // afterwards.
        BeaconScanner.stopScan()
    }

    override fun onStop() {
        super.onStop()
        // Once the timer is cancelled its onFinish does not run, so stopScanning is not called
        // from the timer after this.
        scanTimer?.cancel()
        if (viewModel.uiState.value is AddPanelState.Loading) {
            viewModel.openPanelSetup()
        }
    }

    companion object {
        /**
         * The beacon UUID that shouldAccept requires in every accepted beacon.
         */
        val SERVICE_UUID: UUID = UUID.fromString("6DBA3E9E-F6E0-4B65-B6A8-1C259E306918")

        // Accepts beacons reported at most 5 meters away
        private val DISTANCE_FILTER by lazy { Predicate<Double> { it <= 5.0 } }

        /**
         * "#.##" with CEILING keeps at most two decimals and rounds up: 1.231 becomes "1.24" and
         * 2.0 becomes "2".
         */
        private val DISTANCE_FORMAT = DecimalFormat("#.##").apply {
            roundingMode = RoundingMode.CEILING
        }
    }
}
