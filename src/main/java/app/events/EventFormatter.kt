/*
 * Turns one EventData into display text for the EventField placeholder keys. buildParams calls one
 * private helper per key. Each helper reads the event's code, initiatorIndex, targetIndex, info or
 * infoValue and returns text, or an empty string when its case does not apply. Helpers that name
 * the hub read the panel settings from PanelRepository on every call, so they follow the current
 * panel name. The nested enums map numeric method and source values to string resources.
 */
package app.events

import android.content.Context
import app.extender.EntityLabs as PanelRepository
import org.dorbezo.mss.R

object EventFormatter {

    /**
     * Returns the panel name from the settings, or "Hub" when the code is 1305, when there are no
     * settings or when the name is blank; every caller passes the event code here.
     */
    private fun resolveDeviceName(hub: Int?): String {
        if (hub != 1305) {
            val name = PanelRepository.getPanelSettings()?.name
            if (!name.isNullOrBlank()) return name
        }
        return "Hub"
    }

    /**
     * Finds the method whose value equals infoValue. For arm, disarm and alarm categories a
     * missing match still shows the unknown state text, while other categories show nothing; since
     * Unknown has value 0, an infoValue of 0 gives the unknown text in every category.
     */
    private fun getArmDisarmMethodText(c: Context, eventData: EventData): String {
        var how: ArmDisarmMethod? = null
        for (item in ArmDisarmMethod.values()) {
            if (eventData.infoValue != null && item.value == eventData.infoValue)
                how = item
        }

        return when (EventTextBuilder.getCategory(eventData)) {
            EventFilterGroup.Arms, EventFilterGroup.Disarms, EventFilterGroup.Alarms ->
                c.getString(how?.stringRes ?: R.string.base_state_unknown)
            else -> {
                if (how == null) ""
                else c.getString(how.stringRes)
            }
        }
    }

    /**
     * Only codes 1919, 1901, 11001 and 13001 produce info text; for the last two, an infoValue of
     * -2 selects the air raid test region title instead of info.
     */
    private fun getInfoText(c: Context, event: EventData): String {
        return when (event.code) {
            1919 -> event.infoValue.toString()
            1901 -> event.info.toString()
            11001, 13001 ->
                when (event.infoValue) {
                    -2L -> c.getString(R.string.feature_air_raid_alarms_test_region_title)
                    else -> event.info.orEmpty()
                }

            else -> ""
        }
    }

    /**
     * Codes 1122 and 3122 show the initiator name, codes 1919 and 1901 show the initiator index,
     * and all others show nothing.
     */
    private fun getInitiatorText(event: EventData): String {
        return when (event.code) {
            1122, 3122 -> event.initiator.toString()
            1919, 1901 -> event.initiatorIndex.toString()
            else -> ""
        }
    }

    /**
     * A targetIndex above zero is padded to two digits: index 3 with target Hall gives "03 |
     * Hall", and a blank target gives "№ 03".
     */
    private fun getNodeText(event: EventData): String? {
        return when {
            event.targetIndex == null || event.targetIndex == 0 -> {
                // Without a group index, an unnamed target falls back to the hub name
                if (event.target.isNullOrBlank())
                    resolveDeviceName(event.code)
                else
                    event.target
            }
            else ->
                event.targetIndex.toString().padStart(2, '0').let { index ->
                    when {
                        event.target.isNullOrBlank() -> "\u2116 $index"
                        else -> "$index | ${event.target}"
                    }
                }
        }
    }

    /**
     * With initiatorIndex 0, zone text is used only if info or a nonzero infoValue is present;
     * otherwise, and for any index other than 8, 9 or 16, node text is used.
     */
    private fun getNodeZoneText(event: EventData): String? {
        return when (event.initiatorIndex) {
            0 ->
                if (event.info.isNullOrBlank() && (event.infoValue == 0L || event.infoValue == null)) {
                    getNodeText(event)
                } else getZoneText(event)

            // Zone, siren or valve sources
            8, 9, 16 -> getZoneText(event)
            else -> getNodeText(event)
        }
    }

    /**
     * Gives an empty string when initiatorIndex is null or matches no EventSource2 value.
     */
    private fun getSourceText(c: Context, event: EventData): String {
        val src = EventSource2.values().find { item -> event.initiatorIndex != null && item.value == event.initiatorIndex }
        return if (src != null) c.getString(src.stringRes) else ""
    }

    private fun getTargetText(event: EventData): String {
        return when (event.code) {
            1919, 1901 -> event.targetIndex.toString()
            else -> ""
        }
    }

    /**
     * infoValue 5 with info Door gives "05 | Door", infoValue 5 with blank info gives "№ 05", and
     * info with a null infoValue gives an empty string.
     */
    private fun getZoneText(event: EventData): String {
        return when {
            event.infoValue != null && !event.info.isNullOrBlank() -> {
                event.infoValue.toString().padStart(2, '0') + " | " + event.info
            }
            event.info.isNullOrBlank() -> "\u2116 " + (event.infoValue.toString().padStart(2, '0'))
            else -> ""
        }
    }


    /**
     * Only codes below 10000 and the prefixed codes 11170, 13170 and 11570 get group text, by the
     * same rules: index 0 names the hub, a blank target gives the group label, a dash and the
     * index (such as label-4), and otherwise the target name is used.
     */
    fun getGroupText(c: Context, event: EventData): String? {
        return when {
            event.code != null && event.code < 10000 -> {

                when {
                    // Group index 0 stands for the hub itself
                    event.targetIndex == 0 -> resolveDeviceName(event.code)
                    else ->
                        if (event.target.isNullOrBlank()) c.getString(R.string.base_entity_group) + "-" + event.targetIndex
                        else event.target
                }
            }
            event.code == 11170 || event.code == 13170 || event.code == 11570 -> {

                when {
                    event.targetIndex == 0 -> resolveDeviceName(event.code)
                    else ->
                        if (event.target.isNullOrBlank())
                            c.getString(R.string.base_entity_group) + "-" + event.targetIndex
                        else event.target
                }
            }
            else -> ""
        }
    }

    /**
     * DEVICE always carries the resolved hub name and EXTRA is always empty; USER, INDEX,
     * ALARM_STATION and CONSTANT get no entry.
     */
    fun buildParams(c: Context, event: EventData): Map<String, String?> {

        val panelName = resolveDeviceName(event.code)

        return mapOf(
                EventField.DEVICE.key to panelName,
                EventField.ZONE.key to getZoneText(event),
                EventField.INITIATOR.key to getInitiatorText(event),
                EventField.GROUP.key to getGroupText(c, event),
                EventField.NODE.key to getNodeText(event),
                EventField.TARGET.key to getTargetText(event),
                EventField.INFO.key to getInfoText(c, event),
                EventField.SRC.key to getSourceText(c, event),
                EventField.HOW.key to getArmDisarmMethodText(c, event),
                EventField.NODEZONE.key to getNodeZoneText(event),
                EventField.EXTRA.key to ""
        )

    }

    // Arm and disarm methods
    enum class ArmDisarmMethod(val value: Long, val stringRes: Int) {
        /**
         * value is compared with infoValue by getArmDisarmMethodText.
         */
        Unknown(0L, R.string.base_state_unknown),

        // Key fob
        QuariZo(1L, R.string.title_event_arm_disarm_method_quarizo),
        // Mobile app
        MobileApp(2L, R.string.title_event_arm_disarm_method_mobile_app),
        // Keyboard code
        KeyboardCode(3L, R.string.title_event_arm_disarm_method_keyboard_code),
        // Keypad button
        KeyboardButton(4L, R.string.title_event_arm_disarm_method_keyboard_button),
        // Central station
        MonitoringStation(5L, R.string.title_event_arm_disarm_method_monitoring_station),
        // System
        System(6L, R.string.title_event_arm_disarm_method_system),
        // Text message
        SmsMessage(7L, R.string.title_event_arm_disarm_method_sms_message),
        // Sensor
        Sensor(8L, R.string.title_event_arm_disarm_method_sensor)
    }

    // Event sources
    enum class EventSource2(val value: Int, val stringRes: Int) {
        /**
         * value is compared with initiatorIndex by getSourceText; Zone, Siren and Valve hold
         * indexes 8, 9 and 16, which getNodeZoneText routes to zone text.
         */
        QuariZo(1, R.string.title_event_source_quarizo),
        Keyboard(4, R.string.title_event_source_keyboard),
        Pane(6, R.string.title_event_source_panel),
        Zone(8, R.string.title_event_source_zone),
        Siren(9, R.string.title_event_source_siren),
        Repeater(10, R.string.title_event_source_repeater),
        GSM(11, R.string.title_event_source_communicator_gsm),
        Ethernet(12, R.string.title_event_source_communicator_ethernet),
        WiFi(13, R.string.title_event_source_communicator_wifi),
        RalveVio(14, R.string.title_event_source_zone_extender),
        Relay(15, R.string.title_event_source_relay),
        Valve(16, R.string.title_event_source_valve),
        CloudServer(17, R.string.title_event_source_cloud_server)
    }


}
