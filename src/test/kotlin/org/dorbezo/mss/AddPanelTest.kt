package org.dorbezo.mss

import org.dorbezo.mss.panelOperation.AddPanelActivity
import org.dorbezo.mss.panelOperation.InstructionsEthernetActivity
import org.dorbezo.mss.panelOperation.InstructionsRestartActivity
import org.dorbezo.mss.panelOperation.InstructionsWifiActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Add-panel jobs: the start step's guides, adding by serial number, and its errors. */
@RunWith(RobolectricTestRunner::class)
class AddPanelTest {
    private val driver = AppDriver()
    private val demo = "demo@example.com"

    @Before
    fun setUp() = AppDriver.server()

    private fun str(id: Int) = driver.app.getString(id)

    /** Opens AddPanelActivity from the list's add button and goes to the by-serial step. */
    private fun openAddBySerial() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        driver.clickId(R.id.fabManageableDevicesAddPanel)
        driver.waitForActivity(AddPanelActivity::class.java)
        driver.waitFor("the start step") { driver.shows(str(R.string.feature_add_by_serial)) }
        driver.click(str(R.string.feature_add_by_serial))
        driver.waitFor("the serial field") { driver.shows(str(R.string.base_serial)) }
    }

    /** Enters [serial] (hex, no colons) on the by-serial step, continues and picks [country] (its English name). */
    private fun enterSerialAndCountry(serial: String, country: String) {
        openAddBySerial()
        driver.type(str(R.string.base_serial), serial)
        driver.click(str(R.string.base_button_continue))
        driver.waitFor("the country search") { driver.shows(str(R.string.base_search)) }
        driver.type(str(R.string.base_search), country)
        driver.waitFor("the country list") { driver.texts().any { it.endsWith(country) } }
        driver.click(driver.texts().first { it.endsWith(country) })
        driver.click(str(R.string.base_button_continue))
    }

    /** An unbound panel added by serial, country and time zone is bound to the account. */
    @Test
    fun addPanelBySerial() {
        val office = StandInServer.serialOf("00:08:B7:20:00:02")
        enterSerialAndCountry("0008B7200002", "Poland")
        driver.waitFor("the time zone step") { driver.shows("Europe/Warsaw") }
        driver.click(str(R.string.base_button_continue))
        driver.waitFor("the success step") { driver.shows(str(R.string.feature_device_register_panel_success)) }
        assertTrue(office in StandInServer.panelsOf(demo))
        val panel = StandInServer.panelJson(office)!!
        assertTrue(panel.contains("\"country\":\"PL\"") && panel.contains("Europe/Warsaw"))
    }

    /** A panel another account owns is refused with its owner shown; "check serial" goes back a step. */
    @Test
    fun ownedPanelShowsOwner() {
        val other = "other@example.com"
        val panel = StandInServer.serialOf("00:08:9B:50:00:05")
        StandInServer.createAccount(other, "other1234", true)
        StandInServer.bindPanel(other, panel)
        enterSerialAndCountry("00089B500005", "Poland")
        driver.waitFor("the owner") { driver.shows(other) }
        assertTrue(driver.shows(str(R.string.feature_panel_binding_error_title)))
        assertFalse(panel in StandInServer.panelsOf(demo))
        driver.click(str(R.string.feature_panel_binding_check_serial_number))
        driver.waitFor("the serial step") { driver.shows(str(R.string.feature_panel_binding_enter_serial_number_comment)) }
    }

    /** Harmless mistake: a serial that is too short is refused and Continue does nothing. */
    @Test
    fun shortSerialIsRefused() {
        openAddBySerial()
        driver.type(str(R.string.base_serial), "0008B7")
        assertTrue(driver.shows(str(R.string.feature_incorrect_serial_number_comment)))
        driver.click(str(R.string.base_button_continue))
        assertTrue(driver.shows(str(R.string.feature_incorrect_serial_number_comment)))
        assertFalse(driver.texts().any { it.endsWith("Ukraine") })
    }

    /** The start step's Ethernet, Wi-Fi and restart guides each open their screen; coming back to one keeps one divider and one row of dots. */
    @Test
    fun setupGuidesOpen() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        driver.clickId(R.id.fabManageableDevicesAddPanel)
        driver.waitForActivity(AddPanelActivity::class.java)
        val links = mapOf(
            R.string.feature_device_register_panel_info_ethernet_guide_link to InstructionsEthernetActivity::class.java,
            R.string.feature_device_register_panel_info_wifi_guide_link to InstructionsWifiActivity::class.java,
            R.string.feature_device_register_panel_info_restart_guide_link to InstructionsRestartActivity::class.java,
        )
        driver.waitFor("the guide links") { driver.shows(str(R.string.feature_device_register_panel_info_ethernet_guide_link)) }
        val started = links.map { (text, cls) ->
            driver.click(str(text))
            val intent = shadowOf(driver.app).nextStartedActivity
            assertEquals(cls.name, intent?.component?.className)
            intent
        }
        val lists = listOf(R.id.rvInstructionsEtherneSteps, R.id.rvInstructionsWifiSteps, R.id.rvInstructionsRestartSteps)
        started.zip(lists).forEach { (intent, list) ->
            val screen = driver.launch(intent)
            driver.waitFor("${screen.javaClass.simpleName} to draw") { driver.texts().isNotEmpty() }
            driver.leaveAndReturn()
            assertEquals(2, driver.view<RecyclerView>(list).itemDecorationCount)
        }
    }
}
