package org.dorbezo.mss

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.auth.DeviceStateGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServer

/**
 * Device jobs from the system tab (or the users tab for key fobs). One class a job: the
 * app keeps the session in singletons.
 */
abstract class DeviceSteps : SessionSteps() {
    /** The stored device [index] of [section] on the panel [serial], as the stand-in holds it. */
    protected fun device(section: String, index: Int, serial: Long = home): JsonObject? =
        JsonParser.parseString(StandInServer.panelJson(serial)).asJsonObject["config"].asJsonObject[section].asJsonArray
            .map { it.asJsonObject }.firstOrNull { it["index"].asInt == index }

    /** Opens the session of the panel [panel] ("Home" or one bound first) and taps the device row [name] on the system tab. */
    protected fun openDevice(name: String, panel: String = "Home", compose: Boolean = true) {
        if (panel == "Home") openSession() else {
            driver.openPanelList()
            driver.waitForPanelRow(panel)
            driver.click(driver.panelRow(panel)!!)
            driver.waitForActivity(org.dorbezo.mss.panelOperation.SessionActivity::class.java)
        }
        driver.waitFor("the device list") { driver.shows(name) }
        driver.click(name)
        driver.waitFor("the screen of $name") { title() == name && (!compose || composeNode(name) != null) }
    }

    /**
     * Taps the Compose row or button showing [text] on the topmost screen that has one (a device screen
     * lies over the system tab's list), scrolling its lists down until it is laid out.
     */
    protected fun tap(text: String) {
        waitForNode(text)
        var node: SemanticsNode? = composeNode(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        driver.idle()
    }

    /** Waits until a Compose node shows [text], scrolling the topmost list down meanwhile. */
    protected fun waitForNode(text: String) =
        driver.waitFor("\"$text\" on screen") { composeNode(text) != null || scrollDown() && composeNode(text) != null }

    /** Opens the users tab of "Home" and the user [name]'s screen. */
    protected fun openUser(name: String) {
        openSession()
        tapTab(1)
        driver.waitFor("the users") { driver.texts().any { it.endsWith("| $name") } }
        driver.click(driver.texts().first { it.endsWith("| $name") })
        driver.waitFor("the screen of $name") { shown(R.id.fieldViewUserQuariZo) }
    }

    /** Guest's screen, then the fob row; the panel pairs a fob of type 164 and the fob-added screen shows. */
    protected fun addFobForGuest() {
        openUser("Guest")
        driver.clickId(R.id.fieldViewUserQuariZo)
        driver.waitFor("the panel pairing a fob") { StandInServer.pendingRegistration(home) == "fob:2" }
        StandInServer.answerQuariZoRegistration(home, 164)
        driver.waitFor("the fob-added screen") { shown(R.id.btnAddedQuariZoConfiguration) }
    }

    /** Hall PIR's screen, group 1 armed on the panel, then its name row: the guard's dialog shows. */
    protected fun renameWhileArmed() {
        openDevice("Hall PIR")
        StandInServer.pushChange(home, "groups", """{"index": 1, "state": 2}""")
        driver.waitFor("the armed group") { DeviceStateGuard.isAnyGroupArmed }
        tap("Hall PIR")
        driver.waitFor("the guard's dialog") { driver.shows(str(R.string.feature_panel_error_comment_disarm_panel)) }
    }

    /** Scrolls the topmost scrollable Compose list down a little; false once none moves. */
    private fun scrollDown(): Boolean {
        val list = composeNodes().lastOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null } ?: return false
        val moved = list.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f)
        driver.idle()
        return moved
    }

    protected fun composeNode(text: String): SemanticsNode? = composeNodes().lastOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
    }

    /** The Compose nodes of the shown roots, the topmost root's last. */
    private fun composeNodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun visit(n: SemanticsNode) { out += n; n.children.forEach(::visit) }
        fun walk(v: View) {
            if (v is RootForTest && v.isShown) visit(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        driver.roots().forEach(::walk)
        return out
    }

    /** How many Compose switches and checkboxes the screen shows. */
    protected fun toggles() = composeNodes().count { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }

    protected fun shown(id: Int) = runCatching { driver.view<View>(id) }.isSuccess

    /** The name a FieldView row [id] shows. */
    protected fun fieldName(id: Int) = driver.view<View>(id).findViewById<TextView>(R.id.tvEditFieldName).text.toString()
}

class DeviceRegisterTest : DeviceSteps() {
    /** The add action asks the panel to register; the device it finds opens in registration mode; the panel stops. */
    @Test
    fun registerWirelessDevice() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Hall PIR") }
        driver.clickId(R.id.fabDevicesAdd)
        driver.waitFor("the panel in registration") { StandInServer.pendingRegistration(home) == "any" }
        val found = JsonParser.parseString(StandInServer.answerRegistration(home, 163)).asJsonObject
        driver.waitFor("the registration to stop") { StandInServer.pendingRegistration(home) == null }
        waitForNode(str(R.string.feature_continue_register_detectors))
        assertEquals(163, device("sensors", found["index"].asInt)!!["type"].asInt)
    }
}

class DeviceAddingHintTurnTest : DeviceSteps() {
    /** The device turns while a device type's adding hint is open: the app goes on, without the hint. */
    @Test
    fun addingHintAfterTurning() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Hall PIR") }
        driver.clickId(R.id.fabDevicesAdd)
        val hint = str(R.string.feature_device_register_extender_slides_wdcout_comment)
        val types = { driver.view<androidx.recyclerview.widget.RecyclerView>(R.id.rvDevicesAdding) }
        driver.waitFor("the device types") { runCatching { types().isShown && types().childCount > 0 }.getOrDefault(false) }
        types().getChildAt(0).performClick()
        driver.waitFor("the hint") { driver.shows(hint) }
        driver.rotate()
        driver.waitFor("the device list again") { driver.shows("Hall PIR") }
        assertFalse(driver.shows(hint))
    }
}

class DeviceDetailsTest : DeviceSteps() {
    /** A sensor's screen shows its details and follows its live state. */
    @Test
    fun deviceDetailsFollowLiveState() {
        openDevice("Hall PIR")
        driver.waitFor("the details") { composeNode("+22°C") != null }
        StandInServer.pushChange(home, "sensors", """{"index": 1, "temperature": 27}""")
        driver.waitFor("the new temperature") { composeNode("+27°C") != null }
    }
}

class DeviceRenameTest : DeviceSteps() {
    /** Renaming a sensor from its name row stores the new name. */
    @Test
    fun renameSensor() {
        openDevice("Hall PIR")
        tap("Hall PIR")
        driver.waitFor("the name dialog") { shown(R.id.etlEditField) }
        driver.view<EditText>(R.id.etlEditField).setText("Hall motion")
        driver.clickId(R.id.btnEditFieldAction)
        driver.waitFor("the stored name") { device("sensors", 1)!!["name"].asString == "Hall motion" }
        driver.waitFor("the new name on screen") { title() == "Hall motion" }
    }
}

class DeviceArmedGuardTest : DeviceSteps() {
    /** Mistake: renaming a sensor while a group is armed is refused by the guard; no dialog opens, nothing is sent. */
    @Test
    fun renameRefusedWhileArmed() {
        renameWhileArmed()
        assertFalse(shown(R.id.etlEditField))
        assertEquals("Hall PIR", device("sensors", 1)!!["name"].asString)
    }
}

class DeviceSettingTest : DeviceSteps() {
    /** A generic radio-list setting (the sensor's group) stores the chosen value. */
    @Test
    fun changeSensorGroup() {
        openDevice("Hall PIR")
        tap(str(R.string.base_entity_group))
        driver.waitFor("the group list") { composeNode("Garage") != null }
        tap("Garage")
        tap(str(R.string.base_button_save))
        driver.waitFor("the stored group") { device("sensors", 1)!!["groupIndex"].asInt == 2 }
    }
}

class DeviceArmedGuardTurnTest : DeviceSteps() {
    /** The device turns while the guard's dialog is open: it shows the same message again. */
    @Test
    fun armedGuardAfterTurning() {
        renameWhileArmed()
        val message = str(R.string.feature_panel_error_comment_disarm_panel)
        driver.rotate()
        driver.waitFor("the guard's dialog again") { driver.shows(message) }
    }
}

class DeviceSirenTest : DeviceSteps() {
    /** A siren's own setting (arm confirmation) is switched off through its dialog. */
    @Test
    fun sirenArmConfirmationOff() {
        openDevice("Siren")
        tap(str(R.string.feature_confirm_arm_disarm_title))
        driver.waitFor("the arm-confirmation dialog") { composeNode(str(R.string.feature_arm_confirmation_title)) != null }
        driver.toggle(toggles() - 1)
        tap(str(R.string.base_button_save))
        driver.waitFor("the stored confirmation") { device("sensors", 3)!!["sirenArmConfirmation"].asInt == 0 }
    }
}

class DeviceTestModeTest : DeviceSteps() {
    /** A signal test puts the sensor in test mode; Stop returns it to normal, and so does Test on a sensor already in test mode, leaving no dialog behind. */
    @Test
    fun testModeAndStop() {
        openDevice("Hall PIR")
        tap(str(R.string.feature_operation_mode_title_activate))
        driver.waitFor("the test-mode dialog") { shown(R.id.rbSignalTest) }
        assertEquals(
            listOf(R.string.feature_operation_mode_active_default_signal, R.string.feature_operation_mode_state_siren_signal_grade2,
                R.string.feature_operation_mode_active_default_trigger).map { str(it) },
            listOf(R.id.rbSignalTest, R.id.rbSignalTestGrade2, R.id.rbTriggerTest).map { driver.view<TextView>(it).text.toString() })
        driver.clickId(R.id.rbSignalTest)
        driver.clickId(R.id.btnEditOperationModeAction)
        driver.waitFor("the sensor in signal test") { device("sensors", 1)!!["operationMode"].asInt == 1 }
        driver.waitFor("the running test dialog") { shown(R.id.btnSensorTestStop) }
        driver.clickId(R.id.btnSensorTestStop)
        driver.waitFor("the sensor back to normal") { device("sensors", 1)!!["operationMode"].asInt == 0 }
        driver.waitFor("the test dialog closed") { !shown(R.id.btnSensorTestStop) }
        StandInServer.pushChange(home, "sensors", """{"index": 1, "operationMode": 1}""")
        driver.waitFor("the sensor in test mode") { driver.shows(str(R.string.feature_operation_mode_active_default_signal)) }
        tap(str(R.string.feature_operation_mode_title_activate))
        driver.waitFor("the sensor stopped from the Test button") { device("sensors", 1)!!["operationMode"].asInt == 0 }
        driver.waitFor("the test dialog closed") { !shown(R.id.btnSensorTestStop) }
        assertFalse(shown(R.id.rbSignalTest))
    }
}

class DeviceTestModeTurnTest : DeviceSteps() {
    /** The device turns while a sensor's running-test dialog is open: the app goes on, without that dialog. */
    @Test
    fun testModeAfterTurning() {
        openDevice("Hall PIR")
        tap(str(R.string.feature_operation_mode_title_activate))
        driver.waitFor("the test-mode dialog") { shown(R.id.rbSignalTest) }
        driver.clickId(R.id.rbSignalTest)
        driver.clickId(R.id.btnEditOperationModeAction)
        driver.waitFor("the running test dialog") { shown(R.id.btnSensorTestStop) }
        driver.rotate()
        driver.waitFor("the device list again") { driver.shows("Hall PIR") }
        assertFalse(shown(R.id.btnSensorTestStop))
    }
}

class DeviceDeleteTest : DeviceSteps() {
    /** Deleting a sensor removes it from the panel and shows the removed screen, which keeps its message when the device turns. */
    @Test
    fun deleteSensor() {
        openDevice("Hall PIR")
        tap(str(R.string.base_button_delete))
        tap(str(R.string.feature_arm_confirmation_state_yes))
        driver.waitFor("the sensor removed") { device("sensors", 1) == null }
        driver.waitFor("the removed screen") { shown(R.id.tvRemovedDeviceMessage) }
        assertTrue(driver.shows("Hall PIR"))
        driver.rotate()
        driver.waitFor("the removed screen again") { shown(R.id.tvRemovedDeviceMessage) }
        assertTrue(driver.view<TextView>(R.id.tvRemovedDeviceMessage).text.contains("Hall PIR"))
    }
}

class DeviceKeypadTest : DeviceSteps() {
    /** The keypad allowed in every group names them all; its alarm sound is switched off through its two-choice dialog. */
    @Test
    fun keypadSoundOff() {
        // The keypad's sign-in row pulses for ever; with frames drawn at once on request, that pulse would
        // keep the main looper busy for good. Frames come on the display's clock instead, as on a device.
        ShadowChoreographer.setPaused(true)
        StandInServer.pushChange(home, "keyboards", """{"index": 1, "groupsAllowed": [-1]}""")
        openDevice("Keypad")
        waitForNode("House, Garage, Attic")
        tap(str(R.string.feature_sound_alarm_enabled_title))
        driver.waitFor("the sound dialog") { shown(R.id.rbEditFieldSensorSectionRadioGroupButton2) }
        driver.clickId(R.id.rbEditFieldSensorSectionRadioGroupButton2)
        driver.clickId(R.id.btnEditFieldAction)
        driver.waitFor("the stored sound flag") { !device("keyboards", 1)!!["soundAlarmEnabled"].asBoolean }
    }
}

class DeviceRelayTest : DeviceSteps() {
    /** The relay's reaction is changed to arming/disarming. */
    @Test
    fun relayReaction() {
        openDevice("Gate relay")
        tap(str(R.string.feature_relay_reaction_title))
        tap(str(R.string.feature_relay_reaction_state_alarm_disarm))
        tap(str(R.string.base_button_save))
        driver.waitFor("the stored reaction") { device("relays", 1)!!["reaction"].asInt == 7 }
    }
}

class DeviceRelayKeyFobsTest : DeviceSteps() {
    /** A relay under user control gets the owner's key fob (its key 3 triggers the relay's output). */
    @Test
    fun keyFobControlsRelay() {
        StandInServer.pushChange(home, "relays", """{"index": 1, "reaction": 13}""")
        openDevice("Gate relay")
        tap(str(R.string.feature_relay_quarizo_control_relay_title))
        tap(str(R.string.feature_panel_user_quarizo) + " №1(Owner)")
        tap(str(R.string.base_button_save))
        driver.waitFor("the fob's key 3 on the relay") {
            device("keyFobs", 1)!!["buttons"].asJsonArray.map { it.asJsonObject }.any {
                it["index"].asInt == 3 && it["action"].asInt == 6 && it["targetIndex"]?.asInt == 1
            }
        }
    }
}

class DeviceRepeaterTest : DeviceSteps() {
    /** On the bound panel "Office", the repeater's tamper is disabled. */
    @Test
    fun repeaterTamperOff() {
        val office = StandInServer.serialOf("00:08:B7:20:00:02")
        StandInServer.bindPanel("demo@example.com", office)
        openDevice("Repeater", "Office")
        tap(str(R.string.feature_special_settings_disable_tamper))
        tap(str(R.string.feature_company_state_yes))
        tap(str(R.string.base_button_save))
        driver.waitFor("the stored tamper flag") { device("repeaters", 1, office)!!["tamperDisabled"].asInt == 1 }
    }
}

class DeviceZoneExtenderTest : DeviceSteps() {
    /** On the bound panel "Office", a zone of the zone extender is renamed from its zone screen. */
    @Test
    fun renameExtenderZone() {
        val office = StandInServer.serialOf("00:08:B7:20:00:02")
        StandInServer.bindPanel("demo@example.com", office)
        openDevice("Multiplexer", "Office", compose = false)
        driver.waitFor("the zones") { driver.shows("1 | Window 1") }
        assertEquals(str(R.string.base_button_delete), driver.view<TextView>(R.id.btnSensorDelete).text.toString())
        assertEquals(
            listOf(R.string.feature_reaction_groups_led, R.string.feature_reaction_groups_relay, R.string.feature_relay_activation_time).map { str(it) },
            listOf(R.id.fieldViewReactionGroupsLed, R.id.fieldViewReactionGroupsRelay, R.id.fieldViewRelayActivationTime).map { fieldName(it) })
        driver.click("1 | Window 1")
        driver.waitFor("the zone screen") { shown(R.id.fieldViewZoneName) }
        assertEquals(str(R.string.feature_security_type_title_default), fieldName(R.id.fieldViewEditInstallation))
        driver.clickId(R.id.fieldViewZoneName)
        driver.waitFor("the name dialog") { shown(R.id.etlEditField) }
        driver.view<EditText>(R.id.etlEditField).setText("Kitchen window")
        driver.clickId(R.id.btnEditFieldAction)
        driver.waitFor("the stored zone name") {
            device("zoneExtenders", 1, office)!!["zones"].asJsonArray[0].asJsonObject["name"].asString == "Kitchen window"
        }
        driver.rotate()
        driver.waitFor("the zone screen again") { shown(R.id.fieldViewZoneName) }
    }
}

class DeviceCalibrationTest : DeviceSteps() {
    /** A sensor with anti-masking on is calibrated; the panel reports the calibration running. */
    @Test
    fun calibrateSensor() {
        StandInServer.pushChange(home, "sensors", """{"index": 1, "antiMasking": 1}""")
        openDevice("Hall PIR")
        tap(str(R.string.feature_calibration_submit_button))
        driver.waitFor("the calibration dialog") { composeNode(str(R.string.feature_calibration_comment)) != null }
        tap(str(R.string.feature_calibration_submit_button))
        driver.waitFor("the calibration running") { device("sensors", 1)!!["calibrationState"].asInt == 2 }
    }
}

class KeyFobAddTest : DeviceSteps() {
    /** A key fob is added for the user Guest; the panel pairs it under the user's index. */
    @Test
    fun addKeyFobForUser() {
        addFobForGuest()
        assertEquals(2, device("keyFobs", 2)!!["userIndex"].asInt)
    }
}

class KeyFobAddTurnTest : DeviceSteps() {
    /** The device turns on the fob-added screen: its configure button still opens the new fob. */
    @Test
    fun fobAddedAfterTurning() {
        addFobForGuest()
        driver.rotate()
        driver.waitFor("the fob-added screen again") { shown(R.id.btnAddedQuariZoConfiguration) }
        driver.waitFor("the session's devices") { driver.shows("Hall PIR") }
        driver.clickId(R.id.btnAddedQuariZoConfiguration)
        driver.waitFor("the key fob screen") { shown(R.id.fieldViewButton3) }
        driver.waitFor("the fob's user") { driver.shows(str(R.string.feature_app_used_by).replace("{{EMAIL}}", "Guest")) }
    }
}

class KeyFobKeyTest : DeviceSteps() {
    /** Nanny's key fob gets "arm stay" on its key 3. */
    @Test
    fun keyFobKey3() {
        openUser("Nanny")
        driver.clickId(R.id.fieldViewUserQuariZo)
        driver.waitFor("the key fob screen") { shown(R.id.fieldViewButton3) }
        driver.waitFor("the fob's user") { driver.shows(str(R.string.feature_app_used_by).replace("{{EMAIL}}", "Nanny")) }
        driver.clickId(R.id.fieldViewButton3)
        tap(str(R.string.feature_quarizo_base_mode_states_arm_stay))
        tap(str(R.string.base_button_save))
        driver.waitFor("the stored key 3 action") {
            device("keyFobs", 3)!!["buttons"].asJsonArray.map { it.asJsonObject }.any { it["index"].asInt == 3 && it["action"].asInt == 10 }
        }
    }
}

class KeyFobDeleteTest : DeviceSteps() {
    /** Nanny's key fob is deleted. */
    @Test
    fun deleteKeyFob() {
        openUser("Nanny")
        driver.clickId(R.id.fieldViewUserQuariZo)
        driver.waitFor("the key fob screen") { shown(R.id.btnDelete) }
        driver.clickId(R.id.btnDelete)
        driver.waitFor("the delete dialog") { shown(R.id.btnConfirm) }
        driver.clickId(R.id.btnConfirm)
        driver.waitFor("the fob removed") { device("keyFobs", 3) == null }
    }
}
