/*
 * Turns one event record into the map of placeholder values used to fill its text template.
 * buildEventFields calls one private helper per EventField key, so each key gets an entry, and a
 * missing value becomes an empty string rather than being left out. Most helpers choose their
 * output by event code. The two code sets decide when the device and group are blanked, while
 * infoText and extraValue switch on the code to format the raw info, infoValue and extra data
 * through string resources, enum lookups or zero-padded numbers. The helpers share no mutable
 * state, so the order of calls does not matter.
 */
package app.events

import brivator.BrivaTorFragment
import android.content.Context
import app.auth.PanelInfo
import app.panel.settings.formatGmtOffset
import app.profile.UserRole
import app.session.UserSession
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import app.status.QuariZoActions
import org.dorbezo.mss.R
import app.events.EventField as TemplateKey
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.KickReaction
import org.dorbezo.mss.model.KickSensitivity
import org.dorbezo.mss.model.PhotoQuality
import org.dorbezo.mss.model.PhotoSize
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.dorvotia.DorvoTiaProtocol
import java.util.Locale

/**
 * Holds no per-call state; the two code sets are built once and only read.
 */
object EventFieldMapper {

    // Event codes for which no device value is shown
    private val deviceCodes: Set<Int> = setOf(1305, 3305, 1313, 20013, 20014, 20016, 20017, 20018, 20019, 20020, 20021, 20022, 20023, 20024, 20025, 20026, 20027, 20028, 20029, 20030, 20031, 20032, 20033, 20034, 20036, 20037, 20038, 20039, 20040, 20138, 20139, 20041, 20042, 20043, 20044, 20045, 20046, 20047, 20048, 20049, 20051, 20052, 20053, 20054, 20055, 20056, 20058, 20059, 20060, 20061, 20062, 20063, 20064, 20075, 20076, 20077, 20078, 20079, 20080, 20081, 20087, 20088, 20089, 20090, 20091, 20092, 20093, 20094, 20095, 20096, 20097, 20098, 20099, 20100, 20101, 20102, 20103, 20104, 20105, 20106, 20107, 20108, 20109, 20110, 20111, 20112, 20113, 20114, 20115, 20117, 20118, 20119, 20120, 20121, 20122, 20123, 20124, 20125, 20126, 20127, 20128, 20129, 20130, 20131, 20136, 20136, 20057, 20140, 20141, 20142, 20143, 20144, 20145, 20146, 20147, 20148, 20149, 20150, 20151, 20152, 20153, 20154, 20155, 20156, 20157, 20158, 20159, 20160, 20161, 20162, 20163, 20164, 20165, 20166, 20167, 20168, 20169, 20170, 20171, 20172, 20173, 20174, 20175, 20176, 20177, 20178, 20180)

    /**
     * Event codes for which groupName returns an empty string instead of a group label.
     */
    private val groupHiddenCodes: Set<Int> = setOf(1919, 21001, 21002, 1901, 21007, 21008, 21009, 21010, 21011, 21012)

    /**
     * Needs an Android Context because several helpers resolve string resources, and deviceName
     * reads the current web user's role through it.
     */
    fun buildEventFields(context: Context, event: EventData): Map<String, String> {
        val initiator = initiatorName(event)
        // The nullable result is turned into an empty string below, so the map holds only non-null
        // values.
        val device = deviceName(context, event)
        return mapOf(
            TemplateKey.INITIATOR.key to initiator,
            TemplateKey.DEVICE.key to (device ?: ""),
            TemplateKey.GROUP.key to groupName(context, event),
            TemplateKey.USER.key to userName(event),
            TemplateKey.TARGET.key to targetName(context, event),
            TemplateKey.INFO.key to infoText(context, event),
            TemplateKey.NODE.key to nodeName(event),
            TemplateKey.CONSTANT.key to context.getString(R.string.title_event_initiator_panel),
            TemplateKey.ALARM_STATION.key to alarmStationName(event),
            TemplateKey.EXTRA.key to extraValue(event)
        )
    }

    private fun initiatorName(event: EventData): String {
        // A null initiator counts as system, as does a case-insensitive match with the fixed
        // installer account string, so only a named non-installer initiator is kept.
        val isSystem = event.initiator?.equals("setup@installer.example", ignoreCase = true) ?: true
        // Only codes 20073 and 20074 expose the initiator here; every other code, and any system
        // initiator, gives an empty string.
        return if (event.code in listOf(20073, 20074) && !isSystem) {
            event.initiator ?: ""
        } else {
            ""
        }
    }

    private fun deviceName(context: Context, event: EventData): String? {
        // Blank when the code is in deviceCodes or the device id is missing or 0L; the !! below
        // relies on this null check.
        return if (event.code in deviceCodes || event.device == null || event.device == 0L) {
            ""
        } else {
            // Plain users see the serial formatted from the device id; other roles, or no session
            // user at all, see the device account rendered by accountToHex.
            if (UserSession.getWebUser(context)?.role == UserRole.User)
                DeviceStatusEvaluator.formatSerial(event.device!!)
            else
                PanelInfo.accountToHex(event.deviceAccount)
        }
    }

    private fun groupName(context: Context, event: EventData): String {
        return if (event.code in groupHiddenCodes) {
            ""
        } else {
            // Falls back to the localized group word, a dash and the index, so index 3 gives
            // "<group>-3".
            if (event.target.isNullOrBlank()) "${context.getString(R.string.base_entity_group)}-${event.targetIndex}" else event.target
        }
    }

    private fun userName(event: EventData): String {
        // Uses the same system test as initiatorName but is not limited by code, so USER holds the
        // initiator for every non-system event.
        val isSystem = event.initiator?.equals("setup@installer.example", ignoreCase = true) ?: true
        return if (isSystem) "" else event.initiator ?: ""
    }

    private fun targetName(context: Context, event: EventData): String {
        return when {
            // A non-blank target name wins over the index.
            !event.target.isNullOrBlank() -> event.target
            event.targetIndex != null -> {
                // Codes 20259 to 20263 show the index as a bare number such as "№5"; other codes
                // show the localized user word followed by the index, e.g. "<user> 5".
                if (event.code in 20259..20263) {
                    "№${event.targetIndex}"
                } else {
                    "${context.getString(R.string.base_entity_user)} ${event.targetIndex}"
                }
            }
            else -> ""
        }
    }

    private fun nodeName(event: EventData): String {
        val index = event.targetIndex
        // Index 0 is treated like a missing index; if the target name is also blank, the node
        // field is empty.
        if (index == null || index == 0) {
            if (event.target.isNullOrBlank()) {
                return ""
            }
        }
        return when {
            // Only reached with a real index, and single digits get a leading zero, so index 7
            // gives "№ 07". With target "Hall", the else branch gives "07 | Hall".
            event.target.isNullOrBlank() -> "№ ${"$index".padStart(2, '0')}"
            index == null || index == 0 -> event.target
            else -> "${"$index".padStart(2, '0')} | ${event.target}"
        }
    }

    private fun infoText(context: Context, event: EventData): String {
        val info = event.info
        val infoValue = event.infoValue
        // This first when returns early for codes that need no fallback; unmatched codes, and the
        // 20231 group when info is null, fall through to the second when.
        when (event.code) {
            // infoValue -2L selects the test-region title; otherwise info is printed as it stands.
            20219 -> return if (infoValue == -2L)
                context.getString(R.string.feature_air_raid_alarms_test_region_title)
                else info.toString()
            in listOf(20231, 20279, 20280, 20284, 20285) -> info?.let { return it }
            20242 -> return if (info.isNullOrBlank()) "" else
                "$info ${formatGmtOffset(info)}"
            20273 -> return info?.let {
                // Info is read as a region code, so "DE" becomes the country's display name in the
                // default locale.
                if (it.isBlank()) "" else Locale("", it).displayCountry
            } ?: ""
            // Info is a comma-separated list of category ids, translated by joinNameResources.
            20244 -> return joinNameResources(context, info) ?: ""
            // infoValue is compared as Int with each trigger type's value; no match gives an empty
            // string.
            20238 -> return Reaction.TriggerType.values()
                .firstOrNull { infoValue?.toInt() == it.value }
                ?.getLocalizedName(context) ?: ""
        }

        return when (event.code) {
            // infoValue is written in hex and padded to four digits, e.g. 26 gives "001a".
            20034 -> infoValue?.toString(16)?.padStart(4, '0').toString()
            // Prefers the text info and otherwise falls back to the numeric value.
            20036, 20037 -> info ?: infoValue.toString()
            20045 -> formatMinutes(context, infoValue?.toInt())
            20046 -> BrivaTorFragment.formatTestPeriod(context, infoValue?.toInt())
            20024, 20031, 20032, 20038, 20039, 20040, 20138, 20139, 20158, 20163, 20168, 20047, 20048, 20089, 20093, 20094, 20099, 20127, 20132, 20133, 20134, 20135, 20162, 20171 -> info.toString()
            20159 -> infoValue?.let {
                // Values below 10 are shown in ohms; larger ones use integer division by 10 for
                // kilo-ohms, so 25 gives "2 kΩ".
                if (it < 10L) "$it \u2126" else "${it / 10} k\u2126"
            } ?: ""
            20113, 20114, 20115 -> info ?: context.getString(R.string.feature_apn_autodetection)
            // A non-null info returns straight from infoText; a null info gives two single quotes.
            20100, 20101, 20102, 20103 -> info?.let { return it } ?: "''"
            20092 -> info ?: context.getString(R.string.base_state_unknown)
            // Non-blank info gets a leading plus, so "44" gives "+44".
            20097 -> info?.takeIf { it.isNotBlank() }?.let { "+$it" } ?: "''"
            20041, 20042 -> "$infoValue ${context.getString(R.string.time_action_sec_suffix)}"
            // A null infoValue is passed to the state-name lookup as -1.
            20164, 20043, 20081 -> "${context.resources.getString(EventTextBuilder.getStateNameRes(infoValue?.toInt() ?: -1))}"
            20049 -> context.resources.getString(DeviceStatus.findSensitivityLevel(infoValue?.toInt()).resourceString)
            20044 -> context.resources.getString(QuariZoActions.getDescriptionRes(infoValue))
            // Zero means the sound is off; any other value is shown with the seconds suffix.
            20053 -> if (infoValue == 0L)
                context.getString(R.string.feature_alarm_sound_duration_state_off)
            else
                "$infoValue ${context.getString(R.string.time_action_sec_suffix)}"
            20054 -> context.resources.getString(EventTextBuilder.getFilterOrSilent(infoValue?.toInt()).nameRes)
            20056, 20239 -> info ?: "№ $infoValue"
            // These codes always show infoValue as a number after №.
            20065, 20067, 20071, 20069, 20066, 20068, 20072, 20070 -> "№ $infoValue"
            // Only 1L selects the alarm action; every other value, null included, selects none.
            20106 -> context.resources.getString(
                if (infoValue == 1L) R.string.feature_custom_button_action_state_alarm else R.string.feature_custom_button_action_state_none
            )
            20107, 20112, 21001, 21002, 20199, 20203 -> info.toString()
            20143, 20155, 20174, 20183, 20201, 20207, 20209 -> infoValue.toString()
            20145 -> EventTextBuilder.getStringModeForValue(infoValue?.toInt() ?: -1)
                ?.let { res -> context.resources.getString(res) } ?: ""
            20172 -> context.resources.getString(
                EventTextBuilder.getReactionActionName(
                    infoValue?.toInt() ?: -1
                )
            )
            // This enum lookup, like those below it, compares infoValue as Int with each
            // constant's value and gives an empty string when nothing matches or infoValue is
            // null.
            20247 -> PhotoSize.values().firstOrNull { infoValue?.toInt() == it.value }
                ?.displayValue ?: ""
            20248 -> PhotoQuality.values().firstOrNull { infoValue?.toInt() == it.value }
                ?.nameRes?.let { context.getString(it) } ?: ""
            20249 -> infoValue?.toString() ?: ""
            20259 -> KickReaction.values().firstOrNull { infoValue?.toInt() == it.value }
                ?.nameRes?.let { context.getString(it) } ?: ""
            20260 -> KickSensitivity.values().firstOrNull { infoValue?.toInt() == it.value }
                ?.nameRes?.let { context.getString(it) } ?: ""
            20261 -> infoValue?.let { "${it}°" } ?: ""
            20262 -> infoValue?.let {
                // Fills the {{VALUE}} placeholder of the seconds template with the number.
                context.getString(R.string.feature_time_seconds)
                    .replace("{{VALUE}}", it.toString())
            } ?: ""
            // Here the protocol's value is widened to Long before it is compared with infoValue.
            20271 -> infoValue?.let { value ->
                DorvoTiaProtocol.values().firstOrNull { it.value.toLong() == value }?.displayName
            } ?: ""
            else -> ""
        }
    }

    private fun extraValue(event: EventData): String {
        // Without extra data, every code yields an empty string.
        val extra = event.extra ?: return ""

        when (event.code) {
            20019, 20020, 20022, 20125, 20204, 20205 -> {
                extra.deviceSerial?.let {
                    // Returns only when formatSerial gives a non-null value; otherwise control
                    // falls through to the final empty string.
                    DeviceStatusEvaluator.formatSerial(it)?.let { return it }
                }
            }
            20044, 20234 -> {
                // Key target text is built only for the OutputTrigger action, using the same
                // layout as nodeName, so index 4 with name "Gate" gives "04 | Gate"; other actions
                // give an empty string.
                return if (event.infoValue == QuariZo.QuariZoAction.OutputTrigger.value.toLong()) {
                    when {
                        extra.keyTarget == null && extra.keyTargetIndex == null -> ""
                        extra.keyTarget == null -> "№ ${extra.keyTargetIndex.toString().padStart(2, '0')}"
                        extra.keyTargetIndex == null -> "${extra.keyTarget}"
                        else -> "${extra.keyTargetIndex.toString().padStart(2, '0')} | ${extra.keyTarget}"
                    }
                } else ""
            }
        }
        return ""
    }

    private fun alarmStationName(event: EventData): String {
        // Prefers the target name; a missing index defaults to 1, which gives "№1".
        return event.target ?: "№${event.targetIndex ?: 1}"
    }

    /**
     * Public, so other callers can format minutes the same way: 0 gives the immediate text, and 15
     * gives "15 <min suffix>" in the default locale.
     */
    fun formatMinutes(context: Context, infoValue: Int?): String {
        return when {
            infoValue == null -> ""
            infoValue == 0 -> context.getString(R.string.feature_panel_power_lost_state_immediately)
            else -> String.format(Locale.getDefault(), "%d %s", infoValue, context.getString(R.string.time_action_min_suffix))
        }

    }

    private fun joinNameResources(context: Context, value: String?): String? {
        // Each comma-separated piece must equal a category id exactly, so a space after a comma
        // prevents a match. Unknown ids are dropped and the remaining names are joined with ", ".
        // A null input returns null, which infoText turns into an empty string.
        return value?.split(",")?.mapNotNull {
            val codeEnum = RequestGetEvents.EventCategory.values().firstOrNull { code -> code.id == it }
            val stringResId = codeEnum?.nameRes
            stringResId
        }?.joinToString(", ") { context.getString(it) }
    }
}
