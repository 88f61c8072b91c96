package org.dorbezo.mss

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.AuthorizedUser
import app.net.WebSocketCommandBuilder
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.robolectric.Shadows.shadowOf
import com.google.android.material.tabs.TabLayout
import org.dorbezo.mss.panelOperation.SessionActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * Session jobs: open a live session, tabs, the ⋮ menu, the system tab's devices. One class each: the
 * app keeps the session in singletons, so each job runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SessionSteps {
    protected val driver = AppDriver()
    protected val home = StandInServer.serialOf("00:08:9B:10:00:01")

    @Before
    fun setUp() {
        AppDriver.server()
        AuthorizedUser.clearSession()
    }

    protected fun str(id: Int) = driver.app.getString(id)

    /** With the demo account's saved login Splash logs in by itself; then opens the panel "Home" from the panel list. */
    protected fun openSession() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        driver.click(driver.panelRow("Home")!!)
        driver.waitForActivity(SessionActivity::class.java)
    }

    /** Another account opens Home's session while this one holds it, until the double-entrance dialog shows. */
    protected fun takeOverHome() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Hall PIR") }
        StandInServer.createAccount("rival@example.com", "rival1234", true)
        StandInServer.pushChange(home, "users", """{"index": 2, "maksMobileLogin": "rival@example.com"}""")
        // The rival's app: log in, connect with its token and open the same panel's session, as WebSocketManager does.
        val http = OkHttpClient()
        val login = """{"login": "rival@example.com", "password": "${StandInServer.md5("rival1234")}"}"""
        val reply = http.newCall(Request.Builder().url("https://account.vendor.example:10001/login")
            .post(RequestBody.create(MediaType.parse("application/json"), login)).build()).execute().body()!!.string()
        val token = JsonParser.parseString(reply).asJsonObject["result"].asJsonObject["access_token"].asString
        http.newWebSocket(Request.Builder().url("wss://panel.vendor.example:50100/sockets").header("Authorization", token).build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { webSocket.send(WebSocketCommandBuilder.openPanelSession(home)) }
            })
        driver.waitFor("the double-entrance dialog") { driver.shows(str(R.string.feature_panel_error_double_entrance_title)) }
    }

    protected val session get() = driver.activity as SessionActivity

    protected fun title() = session.supportActionBar?.title?.toString()

    /** Taps the session tab at [position], as a finger on its icon would. */
    protected fun tapTab(position: Int) {
        session.findViewById<TabLayout>(R.id.tlSession).getTabAt(position)!!.view.performClick()
        driver.idle()
    }
}

class SessionOpenTest : SessionSteps() {
    /** The session opens over the WebSocket and the system tab shows the panel and its devices. */
    @Test
    fun openSessionShowsPanel() {
        openSession()
        driver.waitFor("the panel and its devices") { driver.shows("Hall PIR") && driver.shows("Front door") }
        assertTrue(driver.shows("Home"))
        assertEquals(str(R.string.feature_panel_navigation_system), title())
    }
}

class SessionTakenOverTest : SessionSteps() {
    /** Error branch: another account opens the same panel's session; the double-entrance dialog leads back to the list. */
    @Test
    fun takenOverSessionShowsDoubleEntrance() {
        takeOverHome()
        assertTrue(driver.shows(str(R.string.feature_panel_error_double_entrance_comment)))
        driver.click(str(R.string.feature_panel_error_back_to_list))
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        driver.waitFor("the panel list") { driver.shows("Home") }
    }
}

class SessionTakenOverTurnTest : SessionSteps() {
    /** The device turns while the double-entrance dialog is open: the app goes on to the panel list. */
    @Test
    fun doubleEntranceAfterTurning() {
        takeOverHome()
        driver.rotate()
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        driver.waitFor("the panel list") { driver.shows("Home") }
    }
}

class SessionTabsTest : SessionSteps() {
    /** Each tab replaces the content and names itself in the action bar; Back returns to the system tab. */
    @Test
    fun switchTabs() {
        openSession()
        driver.waitFor("the system tab") { driver.shows("Hall PIR") }
        tapTab(1)
        assertEquals(str(R.string.base_list_users), title())
        driver.waitFor("the panel's users") { driver.shows("Guest") }
        tapTab(2)
        assertEquals(str(R.string.feature_panel_navigation_history), title())
        tapTab(3)
        assertEquals(str(R.string.feature_panel_navigation_alarm_server), title())
        assertFalse(driver.shows("Hall PIR"))
        session.onBackPressed()
        driver.idle()
        assertEquals(str(R.string.feature_panel_navigation_system), title())
        assertFalse(session.isFinishing)
        driver.waitFor("the system tab again") { driver.shows("Hall PIR") }
    }
}

class SessionMenuTest : SessionSteps() {
    /** The ⋮ menu of a session tab offers Profile, Panels and Exit; Panels goes back to the panel list. */
    @Test
    fun sessionMenuOpensPanels() {
        openSession()
        tapTab(1)
        driver.waitFor("the users tab") { driver.shows("Guest") }
        val titles = driver.menuItems().map { it.title.toString() }
        assertTrue(titles.containsAll(listOf(str(R.string.menu_engineer_profile), str(R.string.menu_enginner_panels), str(R.string.menu_enginner_exit))))
        driver.clickMenu(str(R.string.menu_enginner_panels))
        driver.waitForActivity(ManageableDevicesActivity::class.java)
    }
}

class SessionDeviceListTest : SessionSteps() {
    /** The system tab lists the panel's devices with their states; a change on the panel shows at once, and a siren made another sensor leaves the sirens. */
    @Test
    fun deviceListFollowsPanelChanges() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Hall PIR") && driver.shows("+22°C") }
        assertTrue(driver.shows("Keypad") && driver.shows("Front door") && driver.shows("Siren"))
        StandInServer.pushChange(home, "sensors", """{"index": 1, "temperature": 30}""")
        driver.waitFor("the new temperature") { driver.shows("+30°C") }
        assertFalse(driver.shows("+22°C"))
        val sirens = driver.view<RecyclerView>(R.id.rvSirens).adapter!!
        assertEquals(1, sirens.itemCount)
        StandInServer.pushChange(home, "sensors", """{"index": 3, "type": 159}""")
        driver.waitFor("the siren list emptied") { sirens.itemCount == 0 }
    }
}

class SessionOfflineGuardTest : SessionSteps() {
    /** Mistake: adding a device while the panel is offline is refused with the guard's dialog. */
    @Test
    fun addingDeviceRefusedWhileOffline() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Hall PIR") }
        StandInServer.setPanelOnline(home, false)
        driver.waitFor("the no-signal banner") { runCatching { driver.view<View>(R.id.clDevicesPanelNoSignal) }.isSuccess }
        driver.clickId(R.id.fabDevicesAdd)
        driver.waitFor("the offline dialog") { driver.shows(str(R.string.feature_panel_error_offline_or_armed_offline_comment)) }
        assertEquals(SessionActivity::class.java, driver.activity?.javaClass)
        assertTrue(StandInServer.pendingRegistration(home) == null)
    }
}

class SessionDevicesWithIssuesTest : SessionSteps() {
    /** A tamper on a sensor raises the issue banner; tapping it lists the devices with issues, that sensor only. */
    @Test
    fun tamperedSensorListedWithIssues() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Front door") }
        val troubles = str(R.string.feature_panel_navigation_troubles)
        assertFalse(driver.shows(troubles))
        StandInServer.pushChange(home, "sensors", """{"index": 2, "tamper": 8}""")
        driver.waitFor("the issue banner") { driver.shows(troubles) }
        driver.click(troubles)
        driver.waitFor("the devices with issues") { title() == troubles && issueNames().isNotEmpty() }
        assertEquals(listOf("Front door"), issueNames())
    }

    private fun issueNames(): List<String> {
        val list = runCatching { driver.view<RecyclerView>(R.id.rvDevicesWithIssues) }.getOrNull() ?: return emptyList()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.sensorsInfoPlace)?.text?.toString() }
    }
}
