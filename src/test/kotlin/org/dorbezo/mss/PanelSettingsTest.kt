/*
 * Robolectric tests, inherited from SessionSteps, that each change one panel setting through the
 * app's settings screen and confirm the result on StandInServer. Every job starts with
 * openPanelSettings, which needs a fresh session. It then taps one field row, fills the dialog
 * that opens, submits it and polls the server's copy of the panel. The helpers settings,
 * communication and panelMeta re-parse the server's JSON on each call, so a waitFor lambda built
 * on them sees new values as they land. Values held by the panel are read under
 * config.panelSettings, and those kept by the account server under meta.
 */
package org.dorbezo.mss

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.adding.EditPanelFragment
import app.extender.EntityLabs
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer

/**
 * Steps of the panel-settings jobs on EditPanelFragment: the session of "Home", the system tab, the
 * panel's row, then the row of the setting; results are read back from the stand-in. The jobs below, one
 * class each (the app keeps the session in singletons).
 */
abstract class PanelSettingsSteps : SessionSteps() {
    /** Opens the session of "Home", then its settings screen from the panel's row on the system tab. */
    protected fun openPanelSettings() {
        openSession()
        // The panel's own row is only tapped once the system tab has loaded its device list; "Hall
        // PIR" is one of that list's devices, so its text marks the load.
        driver.waitFor("the device list") { driver.shows("Hall PIR") }
        driver.click("Home")
        // Done when the fragment in the session's content container R.id.flSession is an
        // EditPanelFragment, which shows the tap on "Home" has swapped the content.
        driver.waitFor("the panel settings") { session.supportFragmentManager.findFragmentById(R.id.flSession) is EditPanelFragment }
    }

    /**
     * Parses StandInServer.panelJson(home) afresh on every call and keeps nothing, so repeated
     * reads inside a waitFor poll follow the server's changes rather than an old snapshot.
     */
    private fun panel() = JsonParser.parseString(StandInServer.panelJson(home)).asJsonObject

    /** The panel's settings as the stand-in holds them. */
    protected fun settings(): JsonObject = panel().getAsJsonObject("config").getAsJsonObject("panelSettings")

    /**
     * The Wi-Fi, APN and Ethernet values the tests check sit in this object, nested as
     * config.panelSettings.communication.
     */
    protected fun communication(): JsonObject = settings().getAsJsonObject("communication")

    /** What the account server keeps of the panel (country, SIM tracking, auto-update). */
    protected fun panelMeta(): JsonObject = panel().getAsJsonObject("meta")

    /**
     * Sets the whole text in one setText call rather than key by key, then idles the driver once,
     * so the step that follows acts on the new text.
     */
    protected fun typeInto(id: Int, text: String) {
        driver.view<EditText>(id).setText(text)
        driver.idle()
    }
}

class PanelRenameTest : PanelSettingsSteps() {
    /** The panel's new name reaches the panel. */
    @Test
    fun renamePanel() {
        openPanelSettings()
        // The name row opens the one-field edit dialog, whose text box is etlEditField and whose
        // submit button is btnEditFieldAction; the APN and Ethernet dialogs below submit with
        // btnEditAction instead.
        driver.clickId(R.id.fieldViewEditPanelName)
        typeInto(R.id.etlEditField, "Country house")
        driver.clickId(R.id.btnEditFieldAction)
        // The test's only check is this server value, not any screen the app shows afterwards.
        driver.waitFor("the panel's new name") { settings()["name"].asString == "Country house" }
    }
}

class PanelWifiTest : PanelSettingsSteps() {
    /** A scan lists the panel's access points, the one it is on marked connected; the one picked, with its password, reaches the panel. */
    @Test
    fun wifiFromScan() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPanelWifi)
        // Asks for a scan; the network list is filled later, so the next wait looks for one of the
        // names it returns.
        driver.clickId(R.id.btnScanWiFiPoints)
        driver.waitFor("the access points") { driver.shows("Neighbour-5G") }
        // The connected marker's text must be the state-ok string, and the name in the marker's
        // own row, reached through its parent view, must be HomeNet, which ties the marker to that
        // network.
        val current = driver.view<TextView>(R.id.tvIsCurrentAccessPoint)
        assertEquals(str(R.string.feature_configure_wifi_state_ok), current.text.toString())
        assertEquals("HomeNet", (current.parent as View).findViewById<TextView>(R.id.tvWifiAccessPointName).text.toString())
        driver.click("Neighbour-5G")
        driver.waitFor("the Wi-Fi dialog with the picked network") {
            // Any exception from the lookup, as before the dialog's name field exists, is turned
            // into false, so waitFor keeps polling instead of failing.
            runCatching { driver.view<EditText>(R.id.etlName).text.toString() == "Neighbour-5G" }.getOrDefault(false)
        }
        typeInto(R.id.etlEditPassword, "n5g-secret")
        // Ticks the confirmation box before submitting, as the APN and Ethernet jobs also do.
        driver.clickId(R.id.chkbxConfirmation)
        driver.clickId(R.id.btnEditFieldAction)
        driver.waitFor("the panel's Wi-Fi") { communication()["wifiName"].asString == "Neighbour-5G" }
        // Read only after the wait above has seen the new network name, so the password is checked
        // against the same change.
        assertEquals("n5g-secret", communication()["wifiPassword"].asString)
    }
}

class PanelApnTest : PanelSettingsSteps() {
    /** A new static APN name for the SIM reaches the panel. */
    @Test
    fun gsmApn() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPanelNetwork)
        // Only the APN name and user are typed; no other field of the dialog is touched.
        typeInto(R.id.etlApnName, "internet.corp")
        typeInto(R.id.etlApnUsername, "corp")
        driver.clickId(R.id.chkbxConfirmation)
        driver.clickId(R.id.btnEditAction)
        driver.waitFor("the panel's APN") { communication()["gsmApnName"].asString == "internet.corp" }
        assertEquals("corp", communication()["gsmApnUser"].asString)
    }
}

class PanelEthernetTest : PanelSettingsSteps() {
    /** A new static Ethernet address reaches the panel. */
    @Test
    fun ethernetStatic() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPanelDhcp)
        typeInto(R.id.etlIpAddress, "192.168.1.50")
        driver.clickId(R.id.chkbxConfirmation)
        driver.clickId(R.id.btnEditAction)
        driver.waitFor("the panel's address") { communication()["ethernetIPAddress"].asString == "192.168.1.50" }
        assertEquals("192.168.1.1", communication()["ethernetGateway"].asString)
    }
}

class PanelStaticIpMistakeTest : PanelSettingsSteps() {
    /** Mistake: an incomplete static address is refused; nothing reaches the panel. */
    @Test
    fun malformedStaticIpRefused() {
        openPanelSettings()
        // Snapshot of the panel's event log before any edit; equality with a later read shows
        // nothing was logged for the panel.
        val before = StandInServer.eventsJson(home)
        driver.clickId(R.id.fieldViewEditPanelDhcp)
        // The address stops after its third dot, so it has three parts instead of four.
        typeInto(R.id.etlIpAddress, "192.168.1.")
        driver.clickId(R.id.chkbxConfirmation)
        driver.clickId(R.id.btnEditAction)
        // There is no event to wait for when a change must not happen, so the test sleeps a fixed
        // 300 ms of real time and idles before checking.
        Thread.sleep(300)
        driver.idle()
        // The field still holding the partial address shows the dialog kept the input, and the
        // server keeps its earlier address 192.168.1.20.
        assertEquals("192.168.1.", driver.view<EditText>(R.id.etlIpAddress).text.toString())
        assertEquals("192.168.1.20", communication()["ethernetIPAddress"].asString)
        assertEquals(before, StandInServer.eventsJson(home))
    }
}

class PanelTrackSimTest : PanelSettingsSteps() {
    /** Tracking the SIM card's expenses is switched on at the account server. */
    @Test
    fun trackSimExpenses() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditTrackSim)
        // rbEditButton0, the dialog's first radio button, is the choice that switches tracking on
        // here.
        driver.clickId(R.id.rbEditButton0)
        driver.clickId(R.id.btnEditAction)
        // Read from meta, the account server's record, as the string TRACK rather than a number in
        // the panel's config.
        driver.waitFor("SIM tracking on") { panelMeta()["track_sim_expenses"].asString == "TRACK" }
    }
}

class PanelTimeZoneTest : PanelSettingsSteps() {
    /** A time zone found by search reaches the panel. */
    @Test
    fun timeZone() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditTimeZone)
        // Europe/Kyiv in the list marks that it has loaded before the search text goes in.
        driver.waitFor("the time-zone list") { driver.shows("Europe/Kyiv") }
        driver.type(str(R.string.base_search), "Warsaw")
        // Rows are matched by prefix, so any text a row shows after the zone id does not matter;
        // that row's exact text is then clicked.
        driver.waitFor("Warsaw listed") { driver.texts().any { it.startsWith("Europe/Warsaw") } }
        driver.click(driver.texts().first { it.startsWith("Europe/Warsaw") })
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the panel's time zone") { settings()["timeZoneName"].asString == "Europe/Warsaw" }
    }
}

class PanelCountryTest : PanelSettingsSteps() {
    /** The panel's country, picked from the server's list, is changed at the account server. */
    @Test
    fun country() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPanelCountry)
        // Matched by suffix, so any text before the country name in a row does not matter; the
        // server stores the pick as the code PL.
        driver.waitFor("the country list") { driver.texts().any { it.endsWith("Poland") } }
        driver.click(driver.texts().first { it.endsWith("Poland") })
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the panel's country") { panelMeta()["country"].asString == "PL" }
    }
}

class PanelPinLengthTest : PanelSettingsSteps() {
    /** While users hold PINs the dialog says the length cannot change; with no user holding a PIN, a 6-digit PIN length reaches the panel. */
    @Test
    fun pinCodeLength() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPinCodeLength)
        // With the users holding PINs, opening the length field shows this warning instead of the
        // choice; Cancel closes it.
        driver.waitFor("the locked-length warning") { driver.shows(str(R.string.feature_change_keypad_code_length_error_card)) }
        driver.click(str(R.string.base_button_cancel))
        val users = JsonParser.parseString(StandInServer.panelJson(home)).asJsonObject["config"].asJsonObject["users"].asJsonArray
        // For every user in the server's panel config, pushes pinCode -1 under that user's index;
        // the wait below shows the app reads this as no PIN assigned.
        users.forEach { StandInServer.pushChange(home, "users", """{"index": ${it.asJsonObject["index"].asInt}, "pinCode": -1}""") }
        // Polls the app's own EntityLabs.users rather than the server, so the field is reopened
        // only once the app has seen every PIN cleared.
        driver.waitFor("the app to see no PINs") { EntityLabs.users.none { it.pinCodeAssigned } }
        driver.clickId(R.id.fieldViewEditPinCodeLength)
        driver.click(str(R.string.feature_change_keypad_code_length_6_digits))
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the panel's PIN length") { settings()["userPinCodeLength"].asInt == 6 }
        driver.waitFor("the success window") { driver.shows(str(R.string.base_success_message)) }
        // After 21 s of real time and two idle passes, the success window must still be up and no
        // retry button shown.
        Thread.sleep(21000)
        driver.idle()
        driver.idle()
        assertTrue(driver.shows(str(R.string.base_success_message)))
        assertFalse(driver.shows(str(R.string.base_button_retry)))
    }
}

class PanelIndicationTest : PanelSettingsSteps() {
    /** The panel's LED indication switched off reaches the panel. */
    @Test
    fun ledIndication() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditPanelIndication)
        // The first radio button is the off choice, and the server stores it as indicationType 0.
        driver.clickId(R.id.rbEditButton0)
        driver.clickId(R.id.btnEditAction)
        driver.waitFor("the panel's indication") { settings()["indicationType"].asInt == 0 }
    }
}

class PanelTamperTest : PanelSettingsSteps() {
    /** Tamper tracking switched off reaches the panel. */
    @Test
    fun tamperTracking() {
        openPanelSettings()
        driver.clickId(R.id.fieldViewEditTrackTamper)
        // Here the same first radio button, again the off choice, is stored inversely, as
        // tamperDisabled 1.
        driver.clickId(R.id.rbEditButton0)
        driver.clickId(R.id.btnEditAction)
        driver.waitFor("the panel's tamper tracking") { settings()["tamperDisabled"].asInt == 1 }
    }
}

class PanelTimeZoneFromReactionsTest : PanelSettingsSteps() {
    /** Second way in: the time-zone field of the Reactions tab opens the same dialog; the zone picked reaches the panel. */
    @Test
    fun timeZoneFromReactions() {
        openSession()
        driver.waitFor("the device list") { driver.shows("Hall PIR") }
        // No openPanelSettings here: the test tabs to index 5 and finds the time-zone field by its
        // text starting with Europe/Kyiv.
        tapTab(5)
        driver.waitFor("the time-zone field") { driver.texts().any { it.startsWith("Europe/Kyiv") } }
        driver.click(driver.texts().first { it.startsWith("Europe/Kyiv") })
        // The picker is ready once the search field's label shows; from there the steps match
        // those of PanelTimeZoneTest.
        driver.waitFor("the time-zone list") { driver.shows(str(R.string.base_search)) }
        driver.type(str(R.string.base_search), "Warsaw")
        driver.waitFor("Warsaw listed") { driver.texts().any { it.startsWith("Europe/Warsaw") } }
        driver.click(driver.texts().first { it.startsWith("Europe/Warsaw") })
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the panel's time zone") { settings()["timeZoneName"].asString == "Europe/Warsaw" }
    }
}
