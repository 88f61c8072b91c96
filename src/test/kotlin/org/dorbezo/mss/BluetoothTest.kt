/*
 * Tests adding and configuring a panel over Bluetooth, with a PanelDevice for the MAC that offers
 * two Wi-Fi networks. Each test goes from the panel list to AddPanelActivity's Bluetooth step,
 * answering the permission prompts and the Bluetooth-enable request by hand. It then either skips
 * Wi-Fi setup to register the panel, or sends a password through WifiConfigureActivity. Results
 * are checked on screen and against the PanelDevice's own state or the account's panels in
 * StandInServer.
 */
package org.dorbezo.mss

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.widget.EditText
import org.dorbezo.mss.bluetooth.view.WifiConfigureActivity
import org.dorbezo.mss.bluetooth.view.WifiConnectedActivity
import org.dorbezo.mss.panelOperation.AddPanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.PanelDevice
import standin.StandInServer

/** Bluetooth jobs: adding a panel found nearby and setting its Wi-Fi over Bluetooth. */
@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    private val driver = AppDriver()
    private val mac = "00:08:B7:20:00:02"
    private val panel = PanelDevice(mac, "MPE")

    @Before
    fun setUp() {
        // Fresh server data, then a powered panel offering both networks, before each test.
        AppDriver.server()
        panel.addAccessPoint("Office-5G", 3, -58, "orange-cat-42")
        panel.addAccessPoint("Guest", 0, -74, "")
        panel.powerOn()
    }

    private fun str(id: Int) = driver.app.getString(id)

    /** Allows the permissions the screen asks for [what], as a person would at the system prompt. */
    private fun allow(what: String, permission: String) {
        val activity = driver.activity!!
        // The last permission request the activity made; the assertion fails if it did not ask for
        // the expected permission.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue("asks for $what", request != null && permission in request.requestedPermissions)
        // Granted in the shadow first, so permission checks made after the callback see the
        // permissions as held.
        shadowOf(driver.app).grantPermissions(*request.requestedPermissions)
        // Answers the request with every requested permission granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        driver.idle()
    }

    /** From the panel list to the Bluetooth step (allowing location and Bluetooth, turning Bluetooth on); taps the panel found. */
    private fun tapFoundPanel() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        driver.clickId(R.id.fabManageableDevicesAddPanel)
        driver.waitForActivity(AddPanelActivity::class.java)
        driver.waitFor("the start step") { driver.shows(str(R.string.feature_connect_via_bluetooth)) }
        driver.click(str(R.string.feature_connect_via_bluetooth))
        allow("location", Manifest.permission.ACCESS_FINE_LOCATION)
        allow("Bluetooth", Manifest.permission.BLUETOOTH_SCAN)
        // Pops the activities started for a result until the Bluetooth-enable request; other
        // entries are discarded.
        val ask = generateSequence { shadowOf(driver.activity).nextStartedActivityForResult }
            .firstOrNull { it.intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE }
        assertTrue("asks to turn Bluetooth on", ask != null)
        // The adapter is turned on before RESULT_OK is delivered, so the screen finds Bluetooth on
        // when it handles the result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(driver.activity).receiveResult(ask!!.intent, Activity.RESULT_OK, null)
        // The found panel's row starts with its MAC.
        driver.waitFor("the panel found nearby") { driver.texts().any { it.startsWith(mac) } }
        driver.click(driver.texts().first { it.startsWith(mac) })
        driver.waitFor("the Wi-Fi setup prompt") { driver.shows(str(R.string.bluetooth_wifi_setup_title)) }
    }

    /** Takes the Wi-Fi setup on to the networks the panel sees, and sends [password] for "Office-5G". */
    private fun sendWifiPassword(password: String) {
        tapFoundPanel()
        driver.click(str(R.string.base_button_configure))
        driver.waitForActivity(WifiConfigureActivity::class.java)
        driver.waitFor("the networks the panel sees") { driver.shows("Office-5G") && driver.shows("Guest") }
        driver.click("Office-5G")
        driver.waitFor("the password dialog") { driver.shows(str(R.string.bluetooth_wifi_password_title)) }
        // The password dialog's EditText is found by its id and set directly.
        driver.view<EditText>(R.id.etEditText).setText(password)
        driver.click(str(R.string.base_button_apply))
    }

    /** A panel found nearby over Bluetooth (its Wi-Fi setup skipped) ends bound to the account. */
    @Test
    fun addPanelFoundNearby() {
        tapFoundPanel()
        driver.click(str(R.string.bluetooth_wifi_setup_skip))
        driver.waitFor("the country search") { driver.shows(str(R.string.base_search)) }
        // type finds the search field by its label.
        driver.type(str(R.string.base_search), "Poland")
        driver.waitFor("the country list") { driver.texts().any { it.endsWith("Poland") } }
        driver.click(driver.texts().first { it.endsWith("Poland") })
        driver.click(str(R.string.base_button_continue))
        driver.waitFor("the time zone step") { driver.shows("Europe/Warsaw") }
        driver.click(str(R.string.base_button_continue))
        driver.waitFor("the success step") { driver.shows(str(R.string.feature_device_register_panel_success)) }
        // The panel's serial must be among the demo account's panels on the server.
        assertTrue(StandInServer.serialOf(mac) in StandInServer.panelsOf("demo@example.com"))
    }

    /** The panel's Wi-Fi set over Bluetooth: it takes the network and password typed, and its link comes up. */
    @Test
    fun setPanelWifiOverBluetooth() {
        sendWifiPassword("orange-cat-42")
        driver.waitForActivity(WifiConnectedActivity::class.java)
        assertTrue(driver.shows(mac))
        // The panel itself must now hold the chosen network and password, with its link up.
        assertEquals("Office-5G", panel.ssid())
        assertEquals("orange-cat-42", panel.password())
        assertTrue(panel.linkUp())
    }

    /** Harmless mistake: a wrong Wi-Fi password is shown as incorrect and the panel's link stays down. */
    @Test
    fun wrongWifiPasswordIsShown() {
        // A truncated password that differs from the network's orange-cat-42.
        sendWifiPassword("orange-cat")
        driver.waitFor("the wrong password state") { driver.shows(str(R.string.feature_configure_wifi_state_incorrect_password)) }
        assertTrue(driver.shows(str(R.string.feature_error_connect_wifi_hint_password)))
        assertFalse(panel.linkUp())
    }
}
