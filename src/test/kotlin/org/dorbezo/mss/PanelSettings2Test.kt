package org.dorbezo.mss

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.extender.EntityLabs
import app.group.update.GroupsFragment
import com.google.gson.JsonParser
import org.dorbezo.mss.model.DisableTrackJamDetectionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/*
 * Panel-settings jobs on EditPanelFragment, each from the session's system tab and the panel's
 * row. One class a job: a second session in the same JVM finds the app's singletons and its cleared preferences out
 * of step (no stored account panel, WebSocket commands answered with errors).
 */

class PanelSettings2RadioJamTest : PanelSettingsSteps() {
    /** Radio-jam detection switched off ("Yes" to disabling it) reaches the panel. */
    @Test
    fun radioJamDetection() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditRadioJamDetection)
        driver.click(str(DisableTrackJamDetectionState.Yes.description))
        driver.clickId(R.id.btnEditAction)
        driver.waitFor("the panel's jam setting") { settings()["radioJamDetectionDisabled"].asInt == 1 }
    }
}

class PanelSettings2AutoCancelTest : PanelSettingsSteps() {
    /** The alarm auto-cancel timeout of 30 seconds reaches the panel. */
    @Test
    fun alarmAutoCancel() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditAutoCancelTimeout)
        driver.clickId(R.id.rb30Seconds)
        driver.clickId(R.id.btnEditOperationModeAction)
        driver.waitFor("the panel's auto-cancel") { settings()["alarmAutoCancelTimeout"].asInt == 30 }
    }
}

class PanelSettings2AirRaidTest : PanelSettingsSteps() {
    /** The air-raid siren on, picked down to a community (state, district, community). */
    @Test
    fun airRaidRegion() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditAirRaidAlarm)
        driver.tapNode(str(R.string.feature_violation_strategy_state_enabled))
        driver.tapNode("Kyivska oblast")
        clickField(1)
        driver.tapNode("Buchanskyi raion")
        clickField(2)
        driver.tapNode("Irpinska hromada")
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the panel's region") { settings()["airRaidAlarmRegionId"].asInt == 111 }
    }

    private fun nodes(v: View, out: MutableList<SemanticsNode>) {
        if (v is RootForTest) {
            fun visit(n: SemanticsNode) { out += n; n.children.forEach(::visit) }
            visit(v.semanticsOwner.unmergedRootSemanticsNode)
        }
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) nodes(v.getChildAt(i), out)
    }

    private fun dialogFields(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        driver.roots().last().let { nodes(it, out) }
        return out.filter { it.config.getOrNull(SemanticsProperties.EditableText) != null }
    }

    /** Taps the [index]-th dropdown of the top dialog once it shows (its box, not the read-only field inside). */
    private fun clickField(index: Int) {
        driver.waitFor("dropdown #$index") { dialogFields().size > index }
        var n: SemanticsNode? = dialogFields()[index].parent
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        driver.idle()
    }
}

class PanelSettings2EngineerTest : PanelSettingsSteps() {
    /** Engineer mode switched on in the panel's row; the settings' time left opens the engineer-mode dialog; once the system tab is left and the panel ends the mode, it stays ended. */
    @Test
    fun engineerModeTime() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Hall PIR") }
        driver.clickId(R.id.swEngineerMode)
        driver.waitFor("engineer mode on the panel") { settings()["engineerModeEnabled"].asInt == 1 }
        driver.click("Home")
        driver.waitFor("the engineer time") { runCatching { driver.view<View>(R.id.tvEngineeringModeTime) }.isSuccess }
        driver.clickId(R.id.tvEngineeringModeTime)
        driver.waitFor("the engineer-mode dialog") { driver.shows(str(R.string.feature_engineer_mode_title)) }
        val left = settings()["engineerModeSecondsLeft"].asInt
        val (m, sec) = driver.texts().last { it.startsWith(str(R.string.feature_engineer_mode_seconds_left)) }
            .substringAfterLast(' ').split(":").map { it.toInt() }
        assertTrue(left > 0 && m * 60 + sec in left - 60..left)
        tapTab(1)
        StandInServer.pushChange(home, "panelSettings", """{"engineerModeEnabled": 0}""")
        driver.waitFor("engineer mode ended") { EntityLabs.getPanelSettings()?.engineerModeSecondsLeft == 0L }
        repeat(30) { driver.idle() }
        assertEquals(0L, EntityLabs.getPanelSettings()?.engineerModeSecondsLeft)
    }
}

class PanelSettings2FirmwareTest : PanelSettingsSteps() {
    /** A newer stable firmware is offered; the update runs on the panel to that version. */
    @Test
    fun updateFirmware() {
        openPanelSettings()
        driver.waitFor("the update button") { runCatching { driver.view<View>(R.id.btnEditPanelUpdateFirmware) }.isSuccess }
        driver.clickId(R.id.btnEditPanelUpdateFirmware)
        driver.clickId(R.id.btnUpdateFirmwareAction)
        driver.waitFor("the update started") { runCatching { driver.view<View>(R.id.includeBtnUpdateFirmwareAction) }.isSuccess }
        driver.waitFor("the new version", 10000) { settings()["version"].asString == "1.2.0" }
    }
}

class PanelSettings2AutoUpdateTest : PanelSettingsSteps() {
    /** Firmware auto-update switched on for the panel's account. */
    @Test
    fun firmwareAutoUpdate() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPanelAutoUpdate)
        driver.click(str(R.string.feature_panel_firmware_auto_update_auto))
        driver.click(str(R.string.base_button_save))
        val meta = { JsonParser.parseString(StandInServer.panelJson(home)).asJsonObject.getAsJsonObject("meta") }
        driver.waitFor("the auto-update flag") { meta()["auto_update_enabled"].asBoolean }
        driver.waitFor("the field's new value") { driver.shows(str(R.string.feature_panel_firmware_auto_update_auto)) }
    }
}

class PanelSettings2RebootTest : PanelSettingsSteps() {
    /** The reboot, confirmed, restarts the panel. */
    @Test
    fun reboot() {
        openPanelSettings()
        driver.clickId(R.id.btnRestartPanel)
        driver.clickId(R.id.btnUpdateFirmwareAction)
        driver.waitFor("the restart event", 10000) { StandInServer.eventsJson(home).contains("\"restart\"") }
    }
}

class PanelSettings2GroupsTest : PanelSettingsSteps() {
    /** The groups row opens the panel's groups. */
    @Test
    fun groupsRow() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPanelGroups)
        driver.waitFor("the groups") { session.supportFragmentManager.findFragmentById(R.id.flSession) is GroupsFragment }
        val groups = JsonParser.parseString(StandInServer.panelJson(home)).asJsonObject.getAsJsonObject("config").getAsJsonArray("groups")
        val names = groups.map { it.asJsonObject["name"].asString }
        driver.waitFor("the group names") { groupTitles().size == names.size && names.all { n -> groupTitles().any { it.contains(n) } } }
    }

    private fun groupTitles(): List<String> {
        val list = runCatching { driver.view<RecyclerView>(R.id.rvGroups) }.getOrNull() ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvGroupName).text.toString() }
    }
}

class PanelSettings2BatteryTest : PanelSettingsSteps() {
    /** The panel's battery chart shows the panel's samples (one today). */
    @Test
    fun batteryChart() {
        openPanelSettings()
        driver.clickId(R.id.clBattery)
        driver.waitFor("the chart") { driver.shows(str(R.string.feature_statistic_charts_device_battery)) }
        val today = SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(Date())
        driver.waitFor("today's sample") { driver.shows(today) }
    }
}

class PanelSettings2HelpTest : PanelSettingsSteps() {
    /** Help opens the panel's documentation in the browser. */
    @Test
    fun help() {
        openPanelSettings()
        driver.clickId(R.id.ivManual)
        val intent = shadowOf(driver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent?.action)
        assertTrue(intent.dataString!!.startsWith("https://www.docs-portal.example/doc_mp"))
    }
}
