package org.dorbezo.mss

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputLayout
import org.dorbezo.mss.panelOperation.SessionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** Panel-list jobs: list and refresh, open, remove. */
@RunWith(RobolectricTestRunner::class)
class PanelListTest {
    private val driver = AppDriver()
    private val demo = "demo@example.com"
    /**
     * serialOf turns an address-form string into the numeric serial that the server lists under an
     * account and that panelsOfDemo returns.
     */
    private val home = StandInServer.serialOf("00:08:9B:10:00:01")
    private val office = StandInServer.serialOf("00:08:B7:20:00:02")
    
    @Before
    fun setUp() {
        AppDriver.server()
        // Infinite animations are stopped for each test and restored in tearDown, so later tests
        // start with normal settings.
        driver.stopInfiniteAnimations()
    }

    @After
    fun tearDown() = driver.restoreAnimations()

    private fun str(id: Int) = driver.app.getString(id)

    /** The list shows the account's panels; a pull-to-refresh brings in one bound meanwhile. */
    @Test
    fun listShowsMyPanelsAndRefreshes() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        // Office is not bound yet, so its row must be absent before the refresh.
        assertTrue(driver.panelRow("Office") == null)
        StandInServer.bindPanel(demo, office)
        val swipe = driver.activity!!.findViewById<SwipeRefreshLayout>(R.id.srlManageableDevices)
        // The refresh is started by calling the OnRefreshListener that the screen registered, read
        // by reflection from SwipeRefreshLayout's private mListener field, which runs the same
        // code a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        driver.waitForPanelRow("Office")
        // Home must still be listed after the reload.
        driver.waitForPanelRow("Home")
    }

    /** With more than a page of panels, scrolling to the end of the list loads the next 20. */
    @Test
    fun scrollingLoadsNextPage() {
        // Binds 25 more panels, serials ending 00 to 18 in hex; with Home that makes 26, more than
        // one page of 20.
        repeat(25) { StandInServer.bindPanel(demo, StandInServer.serialOf("00:08:B7:30:00:%02X".format(it))) }
        driver.openPanelList()
        val list = driver.view<RecyclerView>(R.id.rvManageableDevices)
        // The first page holds exactly 20 rows and Home is not among them.
        driver.waitFor("the first page") { list.adapter?.itemCount == 20 }
        assertTrue(driver.panelRow("Home") == null)
        driver.waitFor("the next page") {
            // Each poll scrolls to the last loaded row, which asks for the next page; the wait
            // ends once Home arrives.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            driver.panelRow("Home") != null
        }
        // 20 on the first page plus the remaining 6 gives 26, every bound panel.
        assertEquals(26, list.adapter!!.itemCount)
    }

    /** A serial search (typed with colons) narrows the list to the matching panel. */
    @Test
    fun searchBySerialNarrowsList() {
        StandInServer.bindPanel(demo, office)
        driver.openPanelList()
        driver.waitForPanelRow("Office")
        // Switching the query type to serial reloads the list, so Home is waited for again.
        driver.click(str(R.string.feature_query_types_serial))
        driver.waitForPanelRow("Home")
        // The colon-typed prefix must still match Office's serial and drop Home.
        driver.view<TextInputLayout>(R.id.tilAccount).editText!!.setText("00:08:B7")
        driver.waitFor("the list to narrow") { driver.panelRow("Home") == null && driver.panelRow("Office") != null }
    }

    /** Choosing a state in the filter hides the panels not in that state. */
    @Test
    fun stateFilterHidesOtherPanels() {
        StandInServer.bindPanel(demo, office)
        // Home online and Office offline: choosing offline in the filter must hide Home and keep
        // Office.
        StandInServer.setPanelOnline(home, true)
        StandInServer.setPanelOnline(office, false)
        driver.openPanelList()
        driver.waitForPanelRow("Office")
        driver.waitForPanelRow("Home")
        driver.click(str(R.string.base_all_panel))
        driver.tapNode(str(R.string.feature_panel_state_offline))
        driver.waitFor("the online panel to hide") { driver.panelRow("Home") == null && driver.panelRow("Office") != null }
    }

    /** Tapping a panel opens its session. */
    @Test
    fun tapOpensSession() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        driver.click(driver.panelRow("Home")!!)
        driver.waitForActivity(SessionActivity::class.java)
    }

    /** Removing a panel without clearing unbinds it and keeps its settings. */
    @Test
    fun removePanelKeepsSettings() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        driver.clickId(R.id.btnRemove)
        driver.waitFor("the delete dialog") { driver.shows(str(R.string.panels_delete_panel_title)) }
        driver.clickId(R.id.btnDialogAlertAction)
        // Polls the server's panel list for the account until Home's serial is gone.
        driver.waitFor("the panel to be unbound") { home !in panelsOfDemo() }
        // Without the clear box, no event containing "1306" may appear for Home; the clearing test
        // below expects one.
        assertFalse(StandInServer.eventsJson(home).contains("1306"))
        driver.waitFor("the list to drop it") { driver.panelRow("Home") == null }
    }

    /** Removing with "clear settings" unbinds the panel and resets its configuration. */
    @Test
    fun removePanelAndClearSettings() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        driver.clickId(R.id.btnRemove)
        driver.waitFor("the delete dialog") { driver.shows(str(R.string.panels_delete_panel_title)) }
        // Ticking chkbxSettingsClear before confirming picks the variant that also resets the
        // configuration.
        driver.clickId(R.id.chkbxSettingsClear)
        driver.clickId(R.id.btnDialogAlertAction)
        driver.waitFor("the panel to be unbound") { home !in panelsOfDemo() }
        assertTrue(StandInServer.eventsJson(home).contains("1306"))
    }

    /**
     * Reads the serials the server currently binds to the demo account.
     */
    private fun panelsOfDemo(): List<Long> = StandInServer.panelsOf(demo)
}
