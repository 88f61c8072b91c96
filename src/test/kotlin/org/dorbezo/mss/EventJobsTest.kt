package org.dorbezo.mss

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import app.events.EventsAdapter
import app.events.FilterDialogFragment
import app.events.RequestGetEvents.EventCategory
import app.ui.eventimage.EventImageDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.dorbezo.mss.model.EventPicture
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.panelOperation.SessionActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Steps of the event and miscellaneous jobs, mostly on the seed panel "Office" bound to the demo account first. */
abstract class EventSteps : SessionSteps() {
    protected val office = StandInServer.serialOf("00:08:B7:20:00:02")

    /** Office bound to the demo account (as after adding it); then Splash, the panel list and Office's session. */
    protected fun openOffice() {
        StandInServer.bindPanel("demo@example.com", office)
        driver.openPanelList()
        driver.waitForPanelRow("Office")
        driver.click(driver.panelRow("Office")!!)
        driver.waitForActivity(SessionActivity::class.java)
        driver.waitFor("the system tab") { driver.shows("Smoke kitchen") }
    }

    protected fun json(text: String) = JsonParser.parseString(text)

    /** The stand-in's events of the panel, newest first, as JSON objects. */
    protected fun storedEvents(serial: Long = office): List<JsonObject> =
        json(StandInServer.eventsJson(serial)).asJsonArray.map { it.asJsonObject }.reversed()

    /** The app's title of an event code (its title_event_ string). */
    protected fun eventTitle(e: JsonObject): String =
        driver.app.getString(driver.app.resources.getIdentifier("title_event_${e["code"].asInt}", "string", driver.app.packageName))

    protected val history get() = driver.view<RecyclerView>(R.id.rvHistory)

    /** The event texts of the history rows laid out now, top to bottom (headers left out). */
    protected fun shownEvents(): List<String> = (0 until history.childCount)
        .mapNotNull { history.getChildAt(it).findViewById<TextView>(R.id.tvEvent)?.text?.toString() }

    protected fun openHistory() {
        tapTab(2)
        driver.waitFor("the first events") { shownEvents().isNotEmpty() }
    }

    protected fun assertNewestFirst(expected: List<JsonObject>) {
        val shown = shownEvents()
        assertTrue("rows: $shown", shown.isNotEmpty())
        shown.forEachIndexed { i, text -> assertTrue("row $i \"$text\" vs ${eventTitle(expected[i])}", text.startsWith(eventTitle(expected[i]))) }
    }

    /** The history row whose event text starts with [title], scrolling down until it is laid out. */
    protected fun rowOf(title: String): View {
        var found: View? = null
        driver.waitFor("the row \"$title\"") {
            found = (0 until history.childCount).map { history.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvEvent)?.text?.startsWith(title) == true }
            if (found == null) history.scrollBy(0, 150)
            found != null
        }
        return found!!
    }

    /** The private field [name] of the shown dialog fragment [T] (the state its rows draw from). */
    protected inline fun <reified T : androidx.fragment.app.Fragment> dialogField(name: String): Any? =
        T::class.java.getDeclaredField(name).apply { isAccessible = true }
            .get((driver.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().single())

    protected fun reactionsOf(serial: Long = office) =
        json(StandInServer.panelJson(serial)).asJsonObject["config"].asJsonObject["reactions"].asJsonArray.map { it.asJsonObject }
}

class EventHistoryTest : EventSteps() {
    /** The History tab lists the stand-in's events newest first, 20 a page, and scrolling down loads the rest. */
    @Test
    fun historyPages() {
        repeat(12) { StandInServer.pushChange(office, "sensors", """{"index": 1, "tamper": ${if (it % 2 == 0) 8 else 0}}""") }
        openOffice()
        openHistory()
        assertNewestFirst(storedEvents())
        val adapter = history.adapter as EventsAdapter
        assertEquals(20, adapter.getEventCount())
        history.scrollToPosition(adapter.itemCount - 1)
        driver.waitFor("the second page") { adapter.getEventCount() == storedEvents().size }
    }
}

class EventFilterTest : EventSteps() {
    /**
     * Unticking every category but alarms narrows the history to the stand-in's alarm events; reopened, the
     * filter shows the same ticks, and ticking arming adds its events to the alarms.
     */
    @Test
    fun filterNarrowsToAlarms() {
        openOffice()
        openHistory()
        openFilter()
        listOf(R.string.feature_support_navigation, R.string.feature_event_category_trouble_and_restores,
            R.string.feature_event_category_service, R.string.features_arming).forEach { driver.click(str(it)) }
        driver.click(str(R.string.base_button_apply))
        val alarms = storedEvents().filter { it["category"].asString == "alarms_restores" }
        driver.waitFor("only alarms") { shownEvents().size == alarms.size }
        assertNewestFirst(alarms)
        val ticks = openFilter()
        assertEquals(listOf(EventCategory.AlarmsRestores), ticks.filter { it.isChecked }.map { it.filterOption })
        driver.click(str(R.string.features_arming))
        driver.click(str(R.string.base_button_apply))
        val alarmsAndArming = storedEvents().filter { it["category"].asString in setOf("alarms_restores", "arm_disarm") }
        driver.waitFor("alarms and arming") { (history.adapter as EventsAdapter).getEventCount() == alarmsAndArming.size }
        assertNewestFirst(alarmsAndArming)
    }

    /** Opens the filter dialog; returns its rows, which its checkboxes draw. */
    private fun openFilter(): List<FilterDialogFragment.Values> {
        driver.clickId(R.id.fabHistoryFilter)
        driver.waitFor("the filter dialog") { driver.shows(str(R.string.features_filter_events)) }
        @Suppress("UNCHECKED_CAST")
        return dialogField<FilterDialogFragment>("filterItems") as List<FilterDialogFragment.Values>
    }
}

class RelayingTest : EventSteps() {
    /** Office has a repeater, so the Relaying tab shows; it lists the panel's direct devices and the repeater's. */
    @Test
    fun relayingStructure() {
        StandInServer.pushChange(office, "sensors", """{"index": 2, "signalRoute": 1}""")
        openOffice()
        val tab = session.findViewById<TabLayout>(R.id.tlSession).getTabAt(4)!!
        driver.waitFor("the Relaying tab") { tab.view.visibility == View.VISIBLE }
        tapTab(4)
        driver.waitFor("the relaying structure") { titles(R.id.rvRepeaters).isNotEmpty() }
        assertEquals(listOf("Repeater"), titles(R.id.rvRepeaters))
        assertEquals(listOf("Lobby camera"), titles(R.id.rvRepeaterDevices))
        assertEquals(setOf("Smoke kitchen", "Multiplexer"), titles(R.id.rvDirectDevices).toSet())
    }

    private fun titles(list: Int): List<String> {
        val rv = driver.view<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.sensorsInfoPlace).text.toString() }
    }
}

/** Reaction steps; one job a class, since a second session of Office in one JVM loses its owner (the app keeps the session in singletons). */
abstract class ReactionSteps : EventSteps() {
    protected fun openReactions() {
        openOffice()
        tapTab(5)
        driver.waitFor("the reactions") { driver.shows("1 | Night arm") }
    }

    protected fun day(d: Reaction.WeekDay) = d.getShortName()
}

class ReactionEditTest : ReactionSteps() {
    /** The Reactions tab shows Office's reaction; renamed and given Saturday, it is stored on the panel. */
    @Test
    fun editReaction() {
        openReactions()
        assertTrue(driver.shows(str(R.string.feature_quarizo_base_mode_states_arm_away)))
        driver.click("1 | Night arm")
        driver.waitFor("the reaction dialog") { driver.shows(str(R.string.base_button_save)) }
        driver.type(str(R.string.base_name), "Weekend arm")
        driver.click(day(Reaction.WeekDay.Saturday))
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the stored reaction") { reactionsOf().single()["name"].asString == "Weekend arm" }
        assertEquals(listOf(1, 2, 3, 4, 5, 6), reactionsOf().single()["triggerWeekly"].asJsonArray.map { it.asInt }.sorted())
        driver.waitFor("the renamed row") { driver.shows("1 | Weekend arm") }
    }

}

class ReactionEditTurnTest : ReactionSteps() {
    /** The device turns while the reaction dialog is open: it still edits that reaction, and Save updates it. */
    @Test
    fun editReactionAfterTurning() {
        openReactions()
        driver.click("1 | Night arm")
        driver.waitFor("the reaction dialog") { driver.shows(str(R.string.base_button_save)) }
        driver.rotate()
        driver.waitFor("the reaction dialog again") { driver.shows(str(R.string.feature_reaction_template_update_title)) }
        driver.type(str(R.string.base_name), "Weekend arm")
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the stored reaction") { reactionsOf().single()["name"].asString == "Weekend arm" }
    }

}

class ReactionDeleteTest : ReactionSteps() {
    /** Delete in the reaction dialog, confirmed, removes the reaction from the panel. */
    @Test
    fun deleteReaction() {
        openReactions()
        driver.click("1 | Night arm")
        driver.waitFor("the reaction dialog") { driver.shows(str(R.string.base_button_delete)) }
        driver.click(str(R.string.base_button_delete))
        driver.waitFor("the confirmation") { driver.shows(str(R.string.feature_arm_confirmation_state_yes)) }
        driver.click(str(R.string.feature_arm_confirmation_state_yes))
        driver.waitFor("the reaction gone") { reactionsOf().isEmpty() }
        driver.waitFor("the empty list") { driver.shows(str(R.string.feature_reaction_template_empty_list)) }
    }

}

class ReactionNoWeekdayTest : ReactionSteps() {
    /** Mistake: with every weekday unticked the reaction can't be saved; nothing reaches the panel. */
    @Test
    fun reactionWithoutWeekdayRefused() {
        openReactions()
        driver.click("1 | Night arm")
        driver.waitFor("the reaction dialog") { driver.shows(str(R.string.base_button_save)) }
        listOf(Reaction.WeekDay.Monday, Reaction.WeekDay.Tuesday, Reaction.WeekDay.Wednesday, Reaction.WeekDay.Thursday,
            Reaction.WeekDay.Friday).forEach { driver.click(day(it)) }
        driver.click(str(R.string.base_button_save))
        Thread.sleep(300)
        driver.idle()
        assertTrue(driver.shows(str(R.string.base_button_save)))
        assertEquals(listOf(1, 2, 3, 4, 5), reactionsOf().single()["triggerWeekly"].asJsonArray.map { it.asInt })
    }
}

class MessagesTest : SessionSteps() {
    /** The panel list's messages button opens the unread message; "Informed" marks it read on the server. */
    @Test
    fun readSystemMessage() {
        val unread = { JsonParser.parseString(StandInServer.messagesJson("demo@example.com")).asJsonArray.map { it.asJsonObject }.filter { !it["is_readed"].asBoolean } }
        val body = unread().single()["body_en"].asString
        driver.openPanelList()
        driver.waitFor("the messages button") { runCatching { driver.view<View>(R.id.fabManageableDevicesMessages) }.isSuccess }
        driver.clickId(R.id.fabManageableDevicesMessages)
        driver.waitFor("the message list") { driver.shows(body) }
        driver.click(body)
        driver.waitFor("the message") { driver.shows(str(R.string.base_button_informed)) }
        driver.click(str(R.string.base_button_informed))
        driver.waitFor("the message marked read") { unread().isEmpty() }
    }
}

class NoInternetTest : SessionSteps() {
    /** Offline, tapping a panel shows "no internet"; Retry while still offline keeps it; online, Retry opens the session. */
    @Test
    fun retryAfterNoInternet() {
        driver.openPanelList()
        driver.waitForPanelRow("Home")
        val cm = driver.app.getSystemService(ConnectivityManager::class.java)
        while (NetworkMonitor.connectivity.isConnected) shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        driver.click(driver.panelRow("Home")!!)
        driver.waitFor("the no-internet dialog") { driver.shows(str(R.string.features_internet_connection_lost)) }
        driver.clickId(R.id.btnRepeatConnection)
        driver.waitFor("the dialog again") { runCatching { driver.view<View>(R.id.btnRepeatConnection) }.isSuccess }
        assertEquals(ManageableDevicesActivity::class.java, driver.activity?.javaClass)
        driver.online()
        driver.clickId(R.id.btnRepeatConnection)
        driver.waitForActivity(SessionActivity::class.java)
        driver.waitFor("the panel's devices") { driver.shows("Hall PIR") }
    }
}

class EventPhotosTest : EventSteps() {
    /** The photo icon of the camera's event opens its picture set as the stand-in holds it: three pictures. */
    @Test
    fun eventPhotos() {
        openOffice()
        openHistory()
        val photo = storedEvents().first { it["extra"]?.asJsonObject?.has("pictureSetUUID") == true }
        rowOf(eventTitle(photo)).findViewById<View>(R.id.cvPhotos).performClick()
        driver.idle()
        driver.waitFor("the pictures") { driver.shows("3/3 jpeg") }
        assertTrue(driver.shows("1/3 jpeg") && driver.shows("2/3 jpeg"))
        driver.rotate()
        driver.waitFor("the pictures again") { driver.shows("3/3 jpeg") }
        @Suppress("UNCHECKED_CAST")
        val pictures = (dialogField<EventImageDialogFragment>("pictures") as androidx.compose.runtime.State<List<EventPicture>>).value
        // The stand-in draws picture n as a 40*n x 30 JPEG and serves it as frames.
        driver.waitFor("the bitmaps") { pictures.all { it.bitmap.value != null } }
        assertEquals(listOf(40 to 30, 80 to 30, 120 to 30), pictures.map { it.bitmap.value!!.width to it.bitmap.value!!.height })
    }
}

/** Chart and documentation steps from a device's screen. */
abstract class DeviceScreenSteps : EventSteps() {
    protected fun dateLabel(daysAgo: Int) =
        android.text.format.DateFormat.format("dd.MM.yy", java.util.Date(System.currentTimeMillis() - daysAgo * 86_400_000L)).toString()

    protected fun openDevice(name: String) {
        openOffice()
        driver.click(name)
    }
}

class BatteryChartTest : DeviceScreenSteps() {
    /** The battery tile of the smoke sensor's screen opens its battery chart, fed by the stand-in's four readings. */
    @Test
    fun batteryChart() {
        openDevice("Smoke kitchen")
        val battery = app.status.DeviceStatus.getBatteryCapacityText(driver.app, 77)
        driver.waitFor("the sensor screen") { driver.shows(battery) }
        driver.tapNode(battery)
        driver.waitFor("the battery chart") { driver.shows(dateLabel(3)) }
        assertTrue((0..3).all { driver.shows(dateLabel(it)) })
    }
}

class TemperatureChartTest : DeviceScreenSteps() {
    /**
     * The temperature of the zone extender's screen (a WDC Plus: only those show the tile) opens its chart, fed by the
     * stand-in's readings; a WDC Plus it holds no readings for (no serial) still offers the periods, and another can be picked.
     */
    @Test
    fun temperatureChart() {
        StandInServer.pushChange(office, "zoneExtenders", """{"index": 1, "type": 189, "name": "Door contact"}""")
        StandInServer.pushChange(office, "zoneExtenders", """{"index": 2, "type": 189, "name": "Back door"}""")
        openDevice("Door contact")
        val temperature = app.status.DeviceStatusEvaluator.temperatureText(driver.app, 21)
        driver.waitFor("the zone extender screen") { driver.shows(temperature) }
        driver.click(temperature)
        driver.waitFor("the temperature chart") { driver.shows(dateLabel(3)) }
        assertTrue((0..3).all { driver.shows(dateLabel(it)) })

        val charts = { (driver.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<app.chart.temperature.TemperatureChartDialog>() }
        charts().single().dialog!!.onBackPressed()
        driver.click("Back door")
        driver.waitFor("the second zone extender's screen") { driver.texts().count { it == "Back door" } == 2 }
        driver.click(temperature)
        driver.waitFor("the period buttons") { driver.shows(str(R.string.feature_period_week)) }
        assertTrue(driver.shows(str(R.string.feature_custom_button_action_state_none)))
        driver.click(str(R.string.feature_period_month))
        driver.waitFor("the month's empty chart") { driver.shows(str(R.string.feature_period_year)) }
        assertEquals(battery.chart.Period.MONTH, androidx.lifecycle.ViewModelProvider(charts().single())[battery.chart.TemperatureChartViewModel::class.java].selectedPeriod)
    }
}

class DeviceDocsTest : DeviceScreenSteps() {
    /** The instruction icon of the smoke sensor's screen opens the smoke sensor's documentation page in the browser. */
    @Test
    fun deviceDocumentation() {
        openDevice("Smoke kitchen")
        driver.waitFor("the sensor screen") { runCatching { driver.click(str(R.string.base_instruction)) }.isSuccess }
        val intent = shadowOf(driver.app).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.docs-portal.example/doc_smoke", intent.dataString)
    }
}

/**
 * Play services' map for the panic dialog: there are no Play services here, so this hands the dialog's
 * getMapAsync a GoogleMap whose (otherwise remote) delegates record the camera moves and markers asked of them.
 */
@org.robolectric.annotation.Implements(com.google.android.gms.maps.MapView::class)
class RecordingMapView : org.robolectric.shadows.ShadowViewGroup() {
    @org.robolectric.annotation.Implementation
    fun getMapAsync(callback: com.google.android.gms.maps.OnMapReadyCallback) {
        fun <T> recorder(type: Class<T>, onCall: (String, List<Any?>) -> Unit): T = type.cast(java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            onCall(m.name, args?.toList().orEmpty())
            if (m.returnType == com.google.android.gms.dynamic.IObjectWrapper::class.java) com.google.android.gms.dynamic.ObjectWrapper.wrap(args?.toList().orEmpty()) else null
        })
        com.google.android.gms.maps.CameraUpdateFactory.zza(recorder(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate::class.java) { name, args ->
            if (name == "newLatLngZoom") camera += args[0] to args[1]
        })
        val icons = com.google.android.gms.maps.model.BitmapDescriptorFactory::class.java.methods.first { it.name == "zza" && it.parameterTypes.size == 1 }
        icons.invoke(null, recorder(icons.parameterTypes[0]) { _, _ -> })
        callback.onMapReady(com.google.android.gms.maps.GoogleMap(recorder(com.google.android.gms.maps.internal.IGoogleMapDelegate::class.java) { name, args ->
            if (name == "addMarker") markers += args[0] as com.google.android.gms.maps.model.MarkerOptions
        }))
    }

    @org.robolectric.annotation.Implementation fun onCreate(state: android.os.Bundle?) {}
    @org.robolectric.annotation.Implementation fun onStart() {}
    @org.robolectric.annotation.Implementation fun onResume() {}
    @org.robolectric.annotation.Implementation fun onPause() {}
    @org.robolectric.annotation.Implementation fun onStop() {}
    @org.robolectric.annotation.Implementation fun onDestroy() {}

    companion object {
        val camera = mutableListOf<Pair<Any?, Any?>>()
        val markers = mutableListOf<com.google.android.gms.maps.model.MarkerOptions>()
    }
}

@org.robolectric.annotation.Config(shadows = [RecordingMapView::class])
class PanicLocationTest : EventSteps() {
    /** The location mark of the panic event opens its map: camera and SOS marker at the stand-in's coordinates. */
    @Test
    fun panicLocation() {
        openOffice()
        openHistory()
        val panic = storedEvents().first { it["extra"]?.asJsonObject?.has("location") == true }
        val at = panic["extra"].asJsonObject["location"].asJsonObject
        val place = com.google.android.gms.maps.model.LatLng(at["latitude"].asDouble, at["longitude"].asDouble)
        rowOf(eventTitle(panic)).findViewById<View>(R.id.ivPanicLocation).performClick()
        driver.waitFor("the map") { RecordingMapView.markers.isNotEmpty() }
        assertEquals(listOf<Pair<Any?, Any?>>(place to 17f), RecordingMapView.camera)
        assertEquals(place, RecordingMapView.markers.single().position)
        assertEquals("SOS", RecordingMapView.markers.single().title)
    }
}
