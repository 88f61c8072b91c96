package org.dorbezo.mss

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.session.UserSession
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.panelOperation.AddPanelActivity
import org.dorbezo.mss.panelOperation.InstructionsEthernetActivity
import org.dorbezo.mss.panelOperation.InstructionsRestartActivity
import org.dorbezo.mss.panelOperation.InstructionsWifiActivity
import org.dorbezo.mss.panelOperation.SessionActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Panel-list jobs of issue 5: list and refresh, open, remove, the add-panel guides and the serial check. */
@RunWith(RobolectricTestRunner::class)
class PanelListTest {
    private val driver = AppDriver()
    private val demo = "demo@example.com"
    private val home = StandInServer.serialOf("00:08:9B:10:00:01")
    private val office = StandInServer.serialOf("00:08:B7:20:00:02")
    
    @Before
    fun setUp() = AppDriver.server()

    private fun str(id: Int) = driver.app.getString(id)

    /** Saved credentials: Splash logs in by itself and opens the panel list. */
    private fun openPanels(email: String = demo, password: String = "demo1234") {
        UserSession.setUser(driver.app, UserLogin(email, StandInServer.md5(password)))
        driver.online()
        driver.launch()
        driver.online()
        driver.waitForActivity(ManageableDevicesActivity::class.java)
    }

    private fun row(name: String) = driver.texts().firstOrNull { it == name || it.endsWith("| $name") }

    private fun waitForRow(name: String) = driver.waitFor("the row of $name") { row(name) != null }

    /** Opens AddPanelActivity from the list's add button and goes to the by-serial step. */
    private fun openAddBySerial() {
        openPanels()
        waitForRow("Home")
        driver.clickId(R.id.fabManageableDevicesAddPanel)
        driver.waitForActivity(AddPanelActivity::class.java)
        driver.waitFor("the start step") { driver.shows(str(R.string.feature_add_by_serial)) }
        driver.click(str(R.string.feature_add_by_serial))
        driver.waitFor("the serial field") { driver.shows(str(R.string.base_serial)) }
    }

    /** B1: the list shows the account's panels; a pull-to-refresh brings in one bound meanwhile. */
    @Test
    fun listShowsMyPanelsAndRefreshes() {
        openPanels()
        waitForRow("Home")
        assertTrue(row("Office") == null)
        StandInServer.bindPanel(demo, office)
        val swipe = driver.activity!!.findViewById<SwipeRefreshLayout>(R.id.srlManageableDevices)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitForRow("Office")
        waitForRow("Home")
    }

    /** B4: tapping a panel opens its session. */
    @Test
    fun tapOpensSession() {
        openPanels()
        waitForRow("Home")
        driver.click(row("Home")!!)
        driver.waitForActivity(SessionActivity::class.java)
    }

    /** B5: removing a panel without clearing unbinds it and keeps its settings. */
    @Test
    fun removePanelKeepsSettings() {
        openPanels()
        waitForRow("Home")
        driver.clickId(R.id.btnRemove)
        driver.waitFor("the delete dialog") { driver.shows(str(R.string.panels_delete_panel_title)) }
        driver.clickId(R.id.btnDialogAlertAction)
        driver.waitFor("the panel to be unbound") { home !in panelsOfDemo() }
        assertFalse(StandInServer.eventsJson(home).contains("1306"))
        driver.waitFor("the list to drop it") { row("Home") == null }
    }

    /** B5: removing with "clear settings" unbinds the panel and resets its configuration. */
    @Test
    fun removePanelAndClearSettings() {
        openPanels()
        waitForRow("Home")
        driver.clickId(R.id.btnRemove)
        driver.waitFor("the delete dialog") { driver.shows(str(R.string.panels_delete_panel_title)) }
        driver.clickId(R.id.chkbxSettingsClear)
        driver.clickId(R.id.btnDialogAlertAction)
        driver.waitFor("the panel to be unbound") { home !in panelsOfDemo() }
        assertTrue(StandInServer.eventsJson(home).contains("1306"))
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

    /** B8: the start step's Ethernet, Wi-Fi and restart guides each open their screen. */
    @Test
    fun setupGuidesOpen() {
        openPanels()
        waitForRow("Home")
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
        started.forEach { intent ->
            val screen = driver.launch(intent)
            driver.waitFor("${screen.javaClass.simpleName} to draw") { driver.texts().isNotEmpty() }
        }
    }

    private fun panelsOfDemo(): List<Long> = StandInServer.panelsOf(demo)
}
