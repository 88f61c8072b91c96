package org.dorbezo.mss

import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.dorbezo.mss.panelOperation.SessionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import standin.StandInServer

/**
 * Jobs of the "Alarm server" tab (BrivaTorFragment) and monitoring companies. The settings
 * jobs run as the engineer of the seed's mixed company on its UProxMPX panel "Guarded office" (a company user
 * sees the settings block, protocol and SIA key need an MPX panel); applying to a company runs as the demo
 * account on "Home". One class a job: the app keeps the session in singletons.
 */
abstract class AlarmServerSteps : SessionSteps() {
    protected val office = StandInServer.serialOf("00:08:B7:60:00:06")

    @Before
    fun stopInfiniteAnimations() = driver.stopInfiniteAnimations()

    @After
    fun restoreAnimations() = driver.restoreAnimations()

    /** The mixed company's engineer logs in, opens "Guarded office" and its "Alarm server" tab. */
    protected fun openOfficeAlarmServer() {
        driver.openPanelList("tech@mixed.example", "tech1234")
        driver.waitForPanelRow("Guarded office")
        driver.click(driver.panelRow("Guarded office")!!)
        driver.waitForActivity(SessionActivity::class.java)
        driver.waitFor("the system tab") { driver.shows("Group 1") }
        tapTab(3)
        driver.waitFor("the alarm-server settings") { driver.shows("Mixed Security") && driver.shows(str(R.string.feature_panel_power_lost_title)) }
    }

    /** The demo account opens "Home", its "Alarm server" tab and the company card. */
    protected fun openHomeCompanies() {
        openSession()
        driver.waitFor("the system tab") { driver.shows("Hall PIR") }
        tapTab(3)
        val card = str(R.string.feature_application_select_company_header)
        driver.waitFor("the company card") { driver.shows(card) }
        driver.click(card)
    }

    /** Opens the alarm-server row [row] until [open] shows, then the device turns: the session is back on the system tab, without it. */
    protected fun turnWithRowOpen(row: String, open: String) {
        openOfficeAlarmServer()
        driver.click(row)
        driver.waitFor("the choice of $row") { driver.shows(open) }
        driver.rotate()
        driver.waitFor("the system tab again") { driver.shows("Group 1") }
        assertFalse(driver.shows(open))
    }

    protected fun config(serial: Long): JsonObject =
        JsonParser.parseString(StandInServer.panelJson(serial)).asJsonObject["config"].asJsonObject

    protected fun dorvoTia(): JsonObject = config(office)["dorvoTia"].asJsonObject

    protected fun applications() = JsonParser.parseString(StandInServer.applicationsJson()).asJsonArray.map { it.asJsonObject }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }

    private fun tappable(node: SemanticsNode): SemanticsNode {
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n ?: throw AssertionError("nothing to tap at ${node.text()}")
    }

    /** Taps the dropdown field showing [value] (its box, which opens the menu). */
    protected fun tapDropdown(value: String) {
        driver.waitFor("the field showing \"$value\"") { driver.allNodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == value } }
        val field = driver.allNodes().first { it.config.getOrNull(SemanticsProperties.EditableText)?.text == value }
        tappable(field).config[SemanticsActions.OnClick].action!!.invoke()
        driver.idle()
    }

    /** Whether the Compose button showing [text] takes taps (a disabled one is marked so for a finger too). */
    protected fun enabled(text: String): Boolean =
        tappable(driver.allNodes().first { it.text() == text }).config.getOrNull(SemanticsProperties.Disabled) == null

    /** Taps the icon inside the text field labelled [label] (a field's list button). */
    protected fun tapFieldIcon(label: String) {
        val field = driver.allNodes().first { n -> n.config.getOrNull(SemanticsProperties.EditableText) != null && n.children.any { it.text() == label } }
        val icons = mutableListOf<SemanticsNode>()
        fun visit(n: SemanticsNode) { if (n.config.getOrNull(SemanticsActions.OnClick) != null && n.text() == null) icons += n; n.children.forEach(::visit) }
        field.children.forEach(::visit)
        icons.first().config[SemanticsActions.OnClick].action!!.invoke()
        driver.idle()
    }

    /** Turns the number picker of the top dialog to [index], as a finger's fling does (listeners hear it). */
    protected fun turnPicker(index: Int) {
        var picker: NumberPicker? = null
        fun walk(v: View) { if (v is NumberPicker) picker = v else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        driver.roots().asReversed().forEach { if (picker == null) walk(it) }
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker!!, index, true)
        driver.idle()
    }
}

class AlarmServerViewTest : AlarmServerSteps() {
    /** The tab shows the linked company and the panel's alarm-server settings as stored. */
    @Test
    fun viewAlarmServerSettings() {
        openOfficeAlarmServer()
        val stored = dorvoTia()
        assertTrue(driver.shows(java.lang.Long.toHexString(stored["account"].asLong)))
        assertTrue(driver.shows("SIA DC-09 TCP"))
        assertTrue(driver.shows(str(R.string.feature_company_role_monitoring)))
        assertTrue(driver.shows("${str(R.string.base_server)} 2"))
    }
}

class AlarmServerAccountTest : AlarmServerSteps() {
    /** A new monitoring account number (hex) is stored on the panel. */
    @Test
    fun setAccountNumber() {
        openOfficeAlarmServer()
        driver.click(str(R.string.feature_panel_alarm_server_account))
        driver.type(str(R.string.feature_panel_alarm_server_account), "6a02")
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the new account number") { dorvoTia()["account"].asLong == 0x6a02L }
    }
}

class AlarmServerAccountRefusedTest : AlarmServerSteps() {
    /** Mistake: an account number of three digits leaves Save disabled; nothing is sent. */
    @Test
    fun shortAccountNumberRefused() {
        openOfficeAlarmServer()
        val before = dorvoTia().toString()
        driver.click(str(R.string.feature_panel_alarm_server_account))
        driver.type(str(R.string.feature_panel_alarm_server_account), "6a0")
        assertFalse(enabled(str(R.string.base_button_save)))
        assertEquals(before, dorvoTia().toString())
        assertFalse(StandInServer.eventsJson(office).contains("dorvoTia"))
    }
}

class AlarmServerTestPeriodTest : AlarmServerSteps() {
    /** A new test period is stored. */
    @Test
    fun setTestPeriod() {
        openOfficeAlarmServer()
        driver.click(str(R.string.feature_panel_alarm_server_test_period_header))
        driver.click(brivator.BrivaTorFragment.formatTestPeriod(driver.app, 300))
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the new test period") { dorvoTia()["testPeriod"].asInt == 300 }
    }
}

class AlarmServerTestPeriodTurnTest : AlarmServerSteps() {
    /** The device turns while the test-period choice is open: the app goes on, and the choice closes. */
    @Test
    fun testPeriodAfterTurning() =
        turnWithRowOpen(str(R.string.feature_panel_alarm_server_test_period_header), brivator.BrivaTorFragment.formatTestPeriod(driver.app, 300))
}

class AlarmServerPowerLossTurnTest : AlarmServerSteps() {
    /** The device turns while the power-loss delay picker is open: the app goes on, and the picker closes. */
    @Test
    fun powerLossAfterTurning() =
        turnWithRowOpen(str(R.string.feature_panel_power_lost_title), str(R.string.base_button_save))
}

class AlarmServerAddressTest : AlarmServerSteps() {
    /** The main port typed and the backup server taken from the presets are stored, and the dialog tells of it. */
    @Test
    fun setServerAddresses() {
        openOfficeAlarmServer()
        driver.click(str(R.string.base_button_edit))
        driver.type("${str(R.string.feature_panel_alarm_server_port)} 1", "5001")
        tapFieldIcon("${str(R.string.base_server)} 2")
        driver.tapNode("receiver.guard-one.example:10002 (Guard One receiver)")
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the new servers") { dorvoTia()["reserve"].asJsonObject["port"].asInt == 10002 }
        driver.waitFor("the dialog's success") { driver.shows(str(R.string.base_success_message)) }
        val stored = dorvoTia()
        assertEquals(5001, stored["main"].asJsonObject["port"].asInt)
        assertEquals("sia.mixed.example", stored["main"].asJsonObject["address"].asString)
        assertEquals("receiver.guard-one.example", stored["reserve"].asJsonObject["address"].asString)
    }
}

class AlarmServerProtocolTest : AlarmServerSteps() {
    /** A new communication protocol is stored. */
    @Test
    fun setProtocol() {
        openOfficeAlarmServer()
        driver.click(str(R.string.feature_alarm_station_protocol_title))
        driver.click("SIA DC-09 UDP")
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the new protocol") { dorvoTia()["protocol"].asInt == 3 }
    }
}

class AlarmServerSiaKeyTest : AlarmServerSteps() {
    /** An AES-128 key in HEX (32 digits) is stored; a shorter one shows its length against the type's; picking HEX again keeps the key. */
    @Test
    fun setSiaKey() {
        openOfficeAlarmServer()
        driver.click(str(R.string.feature_alarm_station_sia_encryption_key_title))
        tapDropdown(str(R.string.feature_anti_masking_state_disabled))
        driver.tapNode("HEX")
        val title = str(R.string.feature_alarm_station_sia_encryption_key_title)
        driver.type(title, "00112233")
        driver.waitFor("the length hint") { driver.shows("8/32") }
        val key = "00112233445566778899aabbccddeeff"
        driver.type(title, key)
        tapDropdown("HEX")
        driver.tapNode("HEX")
        assertTrue(enabled(str(R.string.base_button_save)))
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the new key") { dorvoTia()["encryptionKey"].asString == key }
    }
}

class AlarmServerPowerLossTest : AlarmServerSteps() {
    /** A new power-loss report delay (30 min) is stored in the panel settings. */
    @Test
    fun setPowerLossDelay() {
        openOfficeAlarmServer()
        driver.click(str(R.string.feature_panel_power_lost_title))
        turnPicker(5)
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the new delay") { config(office)["panelSettings"].asJsonObject["powerLostTimeoutMinutes"].asInt == 30 }
    }
}

class AlarmServerApplyTest : AlarmServerSteps() {
    /** Country, company, its info, then the application with the panel's account number is stored. */
    @Test
    fun applyToMonitoringCompany() {
        openHomeCompanies()
        driver.waitFor("the countries") { driver.texts().any { it.endsWith("Ukraine") } }
        driver.click(driver.texts().first { it.endsWith("Ukraine") })
        driver.click(str(R.string.base_button_apply))
        driver.waitFor("the companies of Ukraine") { driver.shows("Guard One") }
        driver.click("Guard One")
        driver.waitFor("the company's info") { driver.shows("380440000001") }
        driver.click(str(R.string.feature_application_create))
        val account = config(home)["dorvoTia"].asJsonObject["account"].asLong
        driver.waitFor("the application form") { driver.shows(str(R.string.feature_application_contact_phone)) }
        assertFalse(driver.shows("24/7 monitoring"))
        driver.type(str(R.string.feature_panel_alarm_server_account), java.lang.Long.toHexString(account))
        driver.click(str(R.string.feature_application_create))
        driver.waitFor("the application") { applications().isNotEmpty() }
        val sent = applications().single()
        assertEquals(home, sent["serial_number"].asLong)
        assertEquals(1L, sent["alarm_station_id"].asLong)
        assertEquals(account, sent["account"].asLong)
        assertEquals("NEW", sent["status"].asString)
    }
}

class AlarmServerRevokeTest : AlarmServerSteps() {
    /** The pending application is shown, read (again after the device turns) and revoked. */
    @Test
    fun revokeApplication() {
        StandInServer.applyToCompany(home, 1)
        openHomeCompanies()
        driver.waitFor("the pending application") { driver.shows("Guard One") }
        driver.click(str(R.string.base_button_view))
        driver.waitFor("the application") { driver.shows(str(R.string.feature_application_status_in_process)) }
        driver.rotate()
        driver.waitFor("the application again") { driver.shows(str(R.string.feature_application_status_in_process)) }
        driver.click(str(R.string.feature_application_cancel_request))
        driver.waitFor("the application revoked") { applications().single()["status"].asString == "REJECTED" }
    }
}
