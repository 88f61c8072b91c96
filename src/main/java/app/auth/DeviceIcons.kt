/*
 * Turns raw device readings (signal strength, status flag integers, battery levels and numeric
 * device types) into drawable and string resource ids, tint colours and tinted drawables for the
 * device screens. Every flag test is delegated to DeviceStatusEvaluator. Most pickers take an
 * AlarmLevel, and an Unknown state switches the result to a grey variant. The drawable builders
 * share one pattern: look up the resource, wrap it with DrawableCompat, then set a tint with
 * SRC_IN mode. The panel-channel helpers pair Wi-Fi with the high flag, GSM with the low flag and
 * Ethernet with the info flag, and allChannelsInTrouble combines those pairs.
 */
package app.auth

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

import app.adding.EditPanelFragment
import app.extender.EntityLabs
import app.quarizo.dialog.EditQuariZoFragment
import app.relay.RelaySettingsFragment
import app.repeater2.RepeaterListFragment
import app.sensor.SensorFragment
import app.status.AlarmLevel
import app.status.DeviceStatusEvaluator
import app.status.SecurityType
import app.theme.ThemeColors
import app.ralvevio.RalveVioFragment

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import keyboard.edit.EditKeyboardFragment

import org.dorbezo.mss.R
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.RelayState
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio

/**
 * Device-related UI helpers: icon, colour and label pickers for device status values,
 * plus the fragment factories for entities.
 */
object DeviceIcons {

    // --- Resource-id helpers -----------------------------------------------------------------------

    fun signalIcon(rssi: Int?, deviceState: AlarmLevel): Int {
        // Branches are tried top to bottom, so the null and fixed-value checks win over the bar
        // thresholds, and -128 gives the unknown icon whatever the state. For a known state, -87
        // fails < -90 but passes < -85, which gives two green bars. An Unknown state gives two
        // grey bars for the same value. The thresholds are strict, so -75 itself lands in the
        // five-bar branch.
        val unknown = deviceState == AlarmLevel.Unknown
        return when {
            rssi == null -> R.drawable.ic_signal_test_5
            rssi == -128 -> R.drawable.ic_signal_unknown
            unknown && rssi == -127 -> R.drawable.ic_signal_test_5_grey
            rssi == -127 -> R.drawable.ic_signal_test_5
            unknown && rssi < -90 -> R.drawable.ic_signal_1_grey
            unknown && rssi < -85 -> R.drawable.ic_signal_2_grey
            unknown && rssi < -80 -> R.drawable.ic_signal_3_grey
            unknown && rssi < -75 -> R.drawable.ic_signal_4_grey
            unknown && rssi >= -75 -> R.drawable.ic_signal_5_grey
            rssi < -90 -> R.drawable.ic_signal_1_green
            rssi < -85 -> R.drawable.ic_signal_2_green
            rssi < -80 -> R.drawable.ic_signal_3_green
            rssi < -75 -> R.drawable.ic_signal_4_green
            rssi >= -75 -> R.drawable.ic_signal_5_green
            else -> R.drawable.ic_signal_unknown
        }
    }

    /**
     * Signal bars are chosen only when hasWirelessSignal accepts the reading, and that test
     * already rejects a null rssi. Every other reading falls through to the grey, yellow or orange
     * Wi-Fi icon from wifiIcon.
     */
    fun connectionIcon(rssi: Int?, status: Int?, deviceState: AlarmLevel): Int {
        val unknown = deviceState == AlarmLevel.Unknown
        return if (hasWirelessSignal(rssi, status)) signalBarsIcon(unknown, rssi ?: 0)
        else wifiIcon(rssi ?: 0, status)
    }

    fun simStateIcon(rssi: Int?, status: Int?, deviceState: AlarmLevel): Int {
        val unknown = deviceState == AlarmLevel.Unknown
        return when {
            // isSignalPresent rejects null, -128 and -113, so all three reach simCardIcon. When a
            // signal is present, only the on or unknown card is shown here; signalIconRes is the
            // method that picks bars by strength.
            !isSignalPresent(rssi, status) -> simCardIcon(rssi ?: 0, status)
            unknown -> R.drawable.ic_sim_card_unknown
            else -> R.drawable.ic_sim_card_on
        }
    }

    /** SIM card icon shown when no cellular signal is present. */
    private fun simCardIcon(rssi: Int?, status: Int?): Int {
        // Starts from the no-card icon, which an empty status keeps. The info flag is tested
        // first, so it wins over the off case. Because && binds tighter than ||, the rssi tests
        // stand on their own. Any non-empty, non-info status with rssi -113 therefore gets the off
        // icon even without the trouble flag.
        var icon = R.drawable.ic_sim_card_no_card
        if (!DeviceStatusEvaluator.isEmptyFlag(status)) {
            if (DeviceStatusEvaluator.isInfoFlag(status)) {
                icon = R.drawable.ic_sim_card_pin_blocked
            } else if (DeviceStatusEvaluator.isTroubleFlag(status) && !DeviceStatusEvaluator.isHighFlag(status) &&
                DeviceStatusEvaluator.isLowFlag(status) || rssi == null || rssi == -113
            ) {
                icon = R.drawable.ic_sim_card_off
            }
        }
        return icon
    }

    /** Wi-Fi icon shown when no wireless signal is present. */
    private fun wifiIcon(rssi: Int?, status: Int?): Int {
        // Same shape as simCardIcon: grey by default and for an empty status, yellow for the info
        // flag, and orange for the trouble flag or an rssi of -127.
        var icon = R.drawable.ic_wifi_grey
        if (!DeviceStatusEvaluator.isEmptyFlag(status)) {
            if (DeviceStatusEvaluator.isInfoFlag(status)) {
                icon = R.drawable.ic_wifi_yellow
            } else if (DeviceStatusEvaluator.isTroubleFlag(status) || rssi == null || rssi == -127) {
                icon = R.drawable.ic_wifi_orange
            }
        }
        return icon
    }

    /** Signal-bars icon for a wireless [rssi]; grey when the device state is unknown. */
    private fun signalBarsIcon(unknown: Boolean, rssi: Int): Int =
        when {
            // Uses inclusive steps of 10, so these bands differ from signalIcon's. For a known
            // state, -80 gives one bar here but four in signalIcon, and -65 gives three bars here.
            unknown && rssi <= -80 -> R.drawable.ic_signal_1_grey
            unknown && rssi <= -70 -> R.drawable.ic_signal_2_grey
            unknown && rssi <= -60 -> R.drawable.ic_signal_3_grey
            unknown && rssi <= -50 -> R.drawable.ic_signal_4_grey
            unknown && rssi > -50 -> R.drawable.ic_signal_5_grey
            rssi <= -80 -> R.drawable.ic_signal_1_green
            rssi <= -70 -> R.drawable.ic_signal_2_green
            rssi <= -60 -> R.drawable.ic_signal_3_green
            rssi <= -50 -> R.drawable.ic_signal_4_green
            else -> R.drawable.ic_signal_5_green
        }

    fun tamperIcon(status: Int?, deviceState: AlarmLevel): Int {
        val unknown = deviceState == AlarmLevel.Unknown
        return when {
            // The unknown flag is checked before trouble, so it gives the solid grey icon even
            // when trouble is also set. A trouble flag then picks the divided icon, grey or orange
            // by state. Without either flag, only a known state gives green.
            DeviceStatusEvaluator.isUnknownFlag(status) -> R.drawable.ic_tamper_solid_grey
            DeviceStatusEvaluator.isTroubleFlag(status) && unknown -> R.drawable.ic_tamper_divided_grey
            DeviceStatusEvaluator.isTroubleFlag(status) -> R.drawable.ic_tamper_divided_orange
            !unknown -> R.drawable.ic_tamper_solid_green
            else -> R.drawable.ic_tamper_solid_grey
        }
    }

    // --- Status-flag predicates over DeviceStatusEvaluator ------------------------------------------

    fun hasGsmConnection(status: Int?): Boolean = DeviceStatusEvaluator.isAlarmFlag(status)

    /**
     * True as soon as any one of the warning, unknown, alarm or busy flags is set.
     */
    fun hasAlarmProblem(status: Int?): Boolean =
        DeviceStatusEvaluator.isWarningFlag(status) ||
            DeviceStatusEvaluator.isUnknownFlag(status) ||
            DeviceStatusEvaluator.isAlarmFlag(status) ||
            DeviceStatusEvaluator.isBusyFlag(status)

    /**
     * Differs from hasWirelessSignal in two ways: the trouble flag does not disqualify a reading
     * here, and the rejected values are -128 and -113 instead of -128 and -127. For example, a
     * trouble status with rssi -127 counts as present here but not as a wireless signal.
     */
    fun isSignalPresent(rssi: Int?, status: Int?): Boolean =
        !DeviceStatusEvaluator.isEmptyFlag(status) &&
            !DeviceStatusEvaluator.isInfoFlag(status) &&
            rssi != null &&
            rssi != -128 &&
            rssi != -113

    /**
     * connectionIcon and wifiLabel use this test to choose between Wi-Fi display and the fallback.
     */
    fun hasWirelessSignal(rssi: Int?, status: Int?): Boolean =
        !DeviceStatusEvaluator.isEmptyFlag(status) &&
            !DeviceStatusEvaluator.isInfoFlag(status) &&
            !DeviceStatusEvaluator.isTroubleFlag(status) &&
            rssi != null &&
            rssi != -128 &&
            rssi != -127

    /**
     * The infix or evaluates both flag checks before combining them, unlike ||, which would skip
     * the second.
     */
    fun isAnyFault(status: Int?): Boolean =
        DeviceStatusEvaluator.isUnknownFlag(status) or DeviceStatusEvaluator.isTroubleFlag(status)

    /** Large device icon tinted with `R.color.violet_device` instead of a state colour. */
    fun tintedVioletDeviceIcon(context: Context, deviceType: Int?): Drawable {
        // The !! throws a NullPointerException if the resource lookup returns null. SRC_IN keeps
        // the icon's alpha shape and replaces its colours with the tint. The other drawable
        // builders below follow the same steps.
        val d = AppCompatResources.getDrawable(context, largeDeviceIconRes(deviceType))!!
        val wrapped = DrawableCompat.wrap(d)
        DrawableCompat.setTint(wrapped, context.getColor(R.color.violet_device))
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Large device icon tinted with the colour for [state]. */
    fun deviceIconByState(context: Context, deviceType: Int?, state: AlarmLevel): Drawable {
        val iconRes = largeDeviceIconRes(deviceType)
        // The colour comes from stateColor: Ok is green, Warning orange, Alarm red and Unknown
        // grey.
        val colorRes = stateColor(state)
        val d = AppCompatResources.getDrawable(context, iconRes)!!
        val wrapped = DrawableCompat.wrap(d)
        DrawableCompat.setTint(wrapped, context.getColor(colorRes))
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Large device icon for [deviceType]. */
    fun largeDeviceIconRes(deviceType: Int?): Int = when (deviceTypeFromValue(deviceType)) {
        // This when has no else branch because it is exhaustive over DeviceType. Adding an enum
        // entry stops compilation until the entry is mapped here and in smallDeviceIconRes. Raw
        // values that match no entry already arrive as DeviceType.Unknown.
        DeviceType.PirSimple, DeviceType.PirV2 -> R.drawable.ic_maks_pir_large
        DeviceType.PirCam -> R.drawable.ic_pir_cam_large
        DeviceType.PirCombi, DeviceType.PirCombiV2 -> R.drawable.ic_maks_pir_combi_large
        DeviceType.WdcLong, DeviceType.WdcLongV2, DeviceType.WdcPlus, DeviceType.WdcUni -> R.drawable.ic_sensor_wdc_large
        DeviceType.KeypadG4 -> R.drawable.ic_keypad_large
        DeviceType.KeypadG1, DeviceType.KeyboardG1V2 -> R.drawable.ic_keypad_mini_large
        DeviceType.UProxMP, DeviceType.UProxMPXG, DeviceType.UProxMPX -> R.drawable.ic_hub_large
        DeviceType.Siren, DeviceType.SirenV2 -> R.drawable.ic_sensor_siren_large
        DeviceType.SirenOutdoor -> R.drawable.ic_sensor_siren_outdoor_large
        DeviceType.Multiplexer -> R.drawable.ic_multiplexer_large
        DeviceType.Smoke, DeviceType.SmokeTMP -> R.drawable.ic_sensor_smoke_large
        DeviceType.Water -> R.drawable.ic_maks_water_large
        DeviceType.Valve -> R.drawable.ic_maks_iom_large
        DeviceType.Wdc, DeviceType.WdcMini -> R.drawable.ic_maks_wdc_mini_large
        DeviceType.Wireport -> R.drawable.ic_wireport_large
        DeviceType.Extender -> R.drawable.ic_repeater_large
        DeviceType.Relay220V, DeviceType.Relay12V -> R.drawable.ic_relay_ac_large
        DeviceType.QuariZoStandard -> R.drawable.ic_key_fob_large
        DeviceType.QuariZo4B -> R.drawable.ic_key_fob_4b_large
        DeviceType.QuariZoPanic -> R.drawable.ic_key_fob_panic_large
        DeviceType.PirOutdoor, DeviceType.PirOutdoorV2 -> R.drawable.ic_pir_outdoor_large
        DeviceType.Unknown -> R.drawable.ic_device_unknown_large
    }

    /** 2G/4G label for the GSM connection, or null when no signal is present. */
    fun gsmLabel(context: Context, rssi: Int?, status: Int?): String? =
        if (!isSignalPresent(rssi, status)) {
            null
        } else {
            // Returns 2G when trouble and high are set together, or when warning is set unless
            // trouble and low are both set as well; every other case is 4G. For example, warning
            // plus low without trouble still gives 2G, while warning, trouble and low together
            // give 4G.
            context.getString(
                if (
                    (DeviceStatusEvaluator.isTroubleFlag(status) && DeviceStatusEvaluator.isHighFlag(status)) ||
                    (DeviceStatusEvaluator.isWarningFlag(status) && !(DeviceStatusEvaluator.isTroubleFlag(status) && DeviceStatusEvaluator.isLowFlag(status)))
                ) R.string.all_2g else R.string.all_4g
            )
        }

    /** Wi-Fi label when a wireless signal is present, otherwise an empty string. */
    fun wifiLabel(context: Context, rssi: Int, status: Int): String =
        when {
            // Both parameters are non-null here, so hasWirelessSignal can reject a reading only
            // for the flags or the fixed values -128 and -127.
            !hasWirelessSignal(rssi, status) -> ""
            else -> context.getString(R.string.all_wifi)
        }

    fun relayStateIcon(context: Context, relayState: RelayState, deviceState: AlarmLevel): Drawable {
        // The colour depends only on whether the state is Unknown; the relay state picks only the
        // open or closed shape.
        val colorRes = if (deviceState != AlarmLevel.Unknown) R.color.greenOk else R.color.greyDevice
        val iconRes = when (relayState) {
            RelayState.Open -> R.drawable.ic_relay_open
            RelayState.Closed -> R.drawable.ic_relay_closed
        }
        val d = AppCompatResources.getDrawable(context, iconRes)!!
        val wrapped = DrawableCompat.wrap(d)
        DrawableCompat.setTint(wrapped, context.getColor(colorRes))
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Theme colour value for the device state: silver when unknown, rose otherwise. */
    fun stateColorLong(stateDevice: AlarmLevel): Color =
        if (stateDevice == AlarmLevel.Unknown) ThemeColors.colorSilver else ThemeColors.colorRose

    /**
     * Same two shapes as relayStateIcon, but untinted and chosen from relay.isClosed.
     */
    fun relayIconFor(relay: Relay): Int = if (relay.isClosed) R.drawable.ic_relay_closed else R.drawable.ic_relay_open

    /** Small device icon tinted with pure white. */
    fun tintedSmallDeviceIcon(context: Context, deviceType: Int?): Drawable {
        // Unlike smallDeviceIconByState, the white tint ignores the device state.
        val d = AppCompatResources.getDrawable(context, smallDeviceIconRes(deviceType))!!
        val wrapped = DrawableCompat.wrap(d)
        DrawableCompat.setTint(wrapped, context.getColor(R.color.white))
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Small device icon tinted with the colour for [state]. */
    fun smallDeviceIconByState(context: Context, deviceType: Int?, state: AlarmLevel): Drawable {
        val iconRes = smallDeviceIconRes(deviceType)
        val colorRes = stateColor(state)
        val d = AppCompatResources.getDrawable(context, iconRes)!!
        val wrapped = DrawableCompat.wrap(d)
        DrawableCompat.setTint(wrapped, context.getColor(colorRes))
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Small device icon for [deviceType]. */
    private fun smallDeviceIconRes(deviceType: Int?): Int = when (deviceTypeFromValue(deviceType)) {
        // Mirrors largeDeviceIconRes entry for entry, except that Extender maps to a differently
        // named small drawable. Like the large table, it is exhaustive with no else branch.
        DeviceType.PirSimple, DeviceType.PirV2 -> R.drawable.ic_maks_pir_small
        DeviceType.PirCam -> R.drawable.ic_pir_cam_small
        DeviceType.PirCombi, DeviceType.PirCombiV2 -> R.drawable.ic_maks_pir_combi_small
        DeviceType.WdcLong, DeviceType.WdcLongV2, DeviceType.WdcPlus, DeviceType.WdcUni -> R.drawable.ic_sensor_wdc_small
        DeviceType.KeypadG4 -> R.drawable.ic_keypad_small
        DeviceType.KeypadG1, DeviceType.KeyboardG1V2 -> R.drawable.ic_keypad_mini_small
        DeviceType.UProxMP, DeviceType.UProxMPXG, DeviceType.UProxMPX -> R.drawable.ic_hub_small
        DeviceType.Siren, DeviceType.SirenV2 -> R.drawable.ic_sensor_siren_small
        DeviceType.SirenOutdoor -> R.drawable.ic_sensor_siren_outdoor_small
        DeviceType.Multiplexer -> R.drawable.ic_multiplexer_small
        DeviceType.Smoke, DeviceType.SmokeTMP -> R.drawable.ic_sensor_smoke_small
        DeviceType.Water -> R.drawable.ic_maks_water_small
        DeviceType.Valve -> R.drawable.ic_maks_iom_small
        DeviceType.Wdc, DeviceType.WdcMini -> R.drawable.ic_maks_wdc_mini_small
        DeviceType.Wireport -> R.drawable.ic_wireport_small
        DeviceType.Extender -> R.drawable.ic_maks_retranslator_small
        DeviceType.Relay220V, DeviceType.Relay12V -> R.drawable.ic_relay_ac_small
        DeviceType.QuariZoStandard -> R.drawable.ic_key_fob_small
        DeviceType.QuariZo4B -> R.drawable.ic_key_fob_4b_small
        DeviceType.QuariZoPanic -> R.drawable.ic_key_fob_panic_small
        DeviceType.PirOutdoor, DeviceType.PirOutdoorV2 -> R.drawable.ic_pir_outdoor_small
        DeviceType.Unknown -> R.drawable.ic_device_unknown_small
    }

    /**
     * applyDimension with COMPLEX_UNIT_SP scales by the display's scaled density, so the result
     * follows the user's font-size setting as well as screen density.
     */
    fun spToPx(context: android.content.Context, sp: Float): Float =
        android.util.TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics
        )

    fun temperatureIcon(context: android.content.Context, temperature: Int, deviceState: AlarmLevel): Drawable {
        // Grey when the state is Unknown or isNoReading accepts the temperature. The drawable is
        // always the same; only the tint changes.
        val colorRes = if (deviceState == AlarmLevel.Unknown || DeviceStatusEvaluator.isNoReading(temperature)) {
            R.color.greyDevice
        } else {
            R.color.greenOk
        }
        val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_temperature_green)!!
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapped, context.getColor(colorRes))
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    // --- Panel connection helpers ------------------------------------------------------------------

    /** Console tab icon tinted with [consoleColor]. */
    fun consoleIcon(context: Context, status: Int?, enabled: Boolean, communication: PanelSettings.Communication?): Drawable {
        val colorRes = consoleColor(status, enabled, communication)
        val d = AppCompatResources.getDrawable(context, R.drawable.ic_tab_console)!!
        val wrapped = DrawableCompat.wrap(d)
        DrawableCompat.setTint(wrapped, context.getColor(colorRes))
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /**
     * Orange when the trouble flag is set and every configured channel (Wi-Fi, GSM, Ethernet) has
     * its own flag set; grey when disabled or empty; green otherwise.
     */
    fun consoleColor(status: Int?, enabled: Boolean, communication: PanelSettings.Communication?): Int {
        var colorRes = R.color.greyDevice
        // An empty status stays grey even when allChannelsInTrouble would hold. Orange is reached
        // only when the console is enabled and the status is non-empty.
        if (enabled && !DeviceStatusEvaluator.isEmptyFlag(status)) {
            colorRes = if (allChannelsInTrouble(status, communication)) R.color.orangeFilter else R.color.greenOk
        }
        return colorRes
    }

    fun ethernetColor(status: Int?, enabled: Boolean): Int {
        var colorRes = R.color.greyDevice
        if (enabled && !DeviceStatusEvaluator.isEmptyFlag(status)) {
            // Ethernet is paired with the info flag, matching its term in allChannelsInTrouble.
            // gsmColor and wifiColor pair low and high in the same way.
            colorRes = if (DeviceStatusEvaluator.isTroubleFlag(status) && DeviceStatusEvaluator.isInfoFlag(status)) {
                R.color.orangeFilter
            } else {
                R.color.greenOk
            }
        }
        return colorRes
    }

    fun gsmColor(status: Int?, enabled: Boolean): Int {
        var colorRes = R.color.greyDevice
        if (enabled && !DeviceStatusEvaluator.isEmptyFlag(status)) {
            colorRes = if (DeviceStatusEvaluator.isTroubleFlag(status) && DeviceStatusEvaluator.isLowFlag(status)) {
                R.color.orangeFilter
            } else {
                R.color.greenOk
            }
        }
        return colorRes
    }

    /** String resource describing the alarm server connection. */
    fun dorvoTiaConnectionText(status: Int?, communication: PanelSettings.Communication?): Int {
        // The trouble test runs before the empty test, the reverse of consoleColor's order.
        // Whenever allChannelsInTrouble holds, the trouble text is returned whatever isEmptyFlag
        // reports.
        if (allChannelsInTrouble(status, communication)) {
            return R.string.feature_panel_alarm_server_connection_trouble
        }
        return if (DeviceStatusEvaluator.isEmptyFlag(status)) R.string.feature_panel_alarm_server_connection_unknown
        else R.string.feature_panel_alarm_server_connection_normal
    }

    fun wifiColor(status: Int?, enabled: Boolean): Int {
        var colorRes = R.color.greyDevice
        if (enabled && !DeviceStatusEvaluator.isEmptyFlag(status)) {
            colorRes = if (DeviceStatusEvaluator.isTroubleFlag(status) && DeviceStatusEvaluator.isHighFlag(status)) {
                R.color.orangeFilter
            } else {
                R.color.greenOk
            }
        }
        return colorRes
    }

    /**
     * Needs the trouble flag, and then for each channel either its own flag or no configuration
     * for that channel. A null communication makes all three channel terms true, so the trouble
     * flag alone is enough. With only gsm configured, trouble plus low is required.
     */
    private fun allChannelsInTrouble(status: Int?, communication: PanelSettings.Communication?): Boolean =
        DeviceStatusEvaluator.isTroubleFlag(status) &&
            (DeviceStatusEvaluator.isHighFlag(status) || communication?.wifi == null) &&
            (DeviceStatusEvaluator.isLowFlag(status) || communication?.gsm == null) &&
            (DeviceStatusEvaluator.isInfoFlag(status) || communication?.ethernet == null)

    // --- Entity status → display helpers ------------------------------------------------------------

    /** Raw `deviceType` field value → [DeviceType]; unknown / null falls back to [DeviceType.Unknown]. */
    fun deviceTypeFromValue(value: Int?): DeviceType =
        DeviceType.values().firstOrNull { value != null && it.value == value } ?: DeviceType.Unknown

    /** Raw numeric device type → the string value of its [DeviceType]. */
    fun deviceTypeCode(value: Int?): Int = deviceTypeFromValue(value).stringValue

    /**
     * Checks run in order and the first match wins, so a name accepted by isMpe maps to UProxMPX
     * even if a later check would also accept it.
     */
    fun deviceTypeFromName(name: String): DeviceType =
        when {
            PanelInfo.isMpe(name) -> DeviceType.UProxMPX
            PanelInfo.isMp1(name) || PanelInfo.isMpw(name) -> DeviceType.UProxMP
            PanelInfo.isUh1(name) || PanelInfo.isUhw(name) -> DeviceType.UProxMPXG
            else -> DeviceType.Unknown
        }

    fun deviceCodeHex(code: DeviceType): String =
        when (code) {
            // Only the three hub types have a code. Every other type returns the literal text "no
            // such device", not null or an empty string.
            DeviceType.UProxMP -> "00089B"
            DeviceType.UProxMPXG -> "0008B3"
            DeviceType.UProxMPX -> "0008B7"
            else -> "no such device"
        }

    /** Drops the first five characters of a device name. */
    fun stripPrefix(name: String): String = name.slice(5 until name.length)

    /** Colour resource for the device's current [state]. */
    fun stateColor(state: AlarmLevel): Int =
        when (state) {
            // Exhaustive over AlarmLevel with no else, so a new level must be given a colour here
            // before this compiles.
            AlarmLevel.Ok -> R.color.greenOk
            AlarmLevel.Warning -> R.color.orangeFilter
            AlarmLevel.Alarm -> R.color.redFilter
            AlarmLevel.Unknown -> R.color.greyDevice
        }

    /** Battery icon for [batteryLevel], tinted with [batteryColor]. */
    fun batteryIconFor(
        context: Context,
        batteryStatus: Int?,
        batteryLevel: Int?,
        state: AlarmLevel,
        deviceType: DeviceType? = null
    ): Drawable {
        // The tint is a Compose Color converted with toArgb rather than a colour resource.
        // deviceType defaults to null, and with null batteryIconRes never picks the orange
        // empty-battery icon.
        val color = batteryColor(batteryStatus, batteryLevel, state)
        val d = AppCompatResources.getDrawable(context, batteryIconRes(batteryLevel, deviceType))!!
        val wrapped = DrawableCompat.wrap(d)
        DrawableCompat.setTint(wrapped, color.toArgb())
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Track-on-map camera icon: orange when both the panel and the sensor state are known, grey otherwise. */
    fun cameraIcon(context: Context, sensorState: AlarmLevel): Drawable {
        // Reads the current panel settings from EntityLabs; when none are available, a default
        // PanelSettings is evaluated instead.
        val panelLevel = DeviceStatusEvaluator.panelStatus(EntityLabs.getPanelSettings() ?: PanelSettings())
        val colorRes = if (panelLevel != AlarmLevel.Unknown && sensorState != AlarmLevel.Unknown) {
            R.color.orangeWarning
        } else {
            R.color.greyDevice
        }
        val color = context.getColor(colorRes)
        val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_cannot_take_picture)!!
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapped, color)
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Track-on-map turned icon tinted with the colour for the sensor's state. */
    fun turnedIcon(context: Context, sensor: Sensor): Drawable {
        // statusOf gets the same panel-settings fallback as cameraIcon, so the tint follows the
        // combined sensor and panel status.
        val colorRes = stateColor(DeviceStatusEvaluator.statusOf(sensor, EntityLabs.getPanelSettings() ?: PanelSettings()))
        val color = context.getColor(colorRes)
        val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_turned)!!
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapped, color)
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    /** Creates the appropriate detail fragment for [entity]; unknown entities get a [SensorFragment]. */
    fun createDetailFragment(entity: Entity): Fragment =
        when (entity) {
            is Sensor     -> SensorFragment()
            is Keyboard   -> EditKeyboardFragment()
            is PanelSettings -> EditPanelFragment()
            is Repeater -> RepeaterListFragment()
            is Relay -> RelaySettingsFragment()
            is RalveVio -> RalveVioFragment()
            is QuariZo -> EditQuariZoFragment()
            else              -> SensorFragment()
        }

    /** Like [createDetailFragment], but passes `true` to the fragments that take a flag. */
    fun createListFragment(entity: Entity): Fragment =
        when (entity) {
            is Sensor     -> SensorFragment(true)
            is Keyboard   -> EditKeyboardFragment(true)
            is PanelSettings -> EditPanelFragment()
            is Repeater -> RepeaterListFragment(true)
            is Relay -> RelaySettingsFragment(true)
            is RalveVio -> RalveVioFragment(true)
            is QuariZo -> EditQuariZoFragment()
            else              -> SensorFragment(true)
        }

    /** Battery tint: silver when unknown or empty, the warning colour when the battery is flagged, rose otherwise. */
    fun batteryColor(batteryStatus: Int?, batteryLevel: Int?, state: AlarmLevel): Color {
        val unknown = state == AlarmLevel.Unknown
        val warning = DeviceStatusEvaluator.isBatteryLow(batteryStatus, batteryLevel)
        // Coloured only when the level is not 0, at least one of level or status is non-null, and
        // the state is known. A level of 0 is silver whatever the status. A null level with a
        // status and a known state is amber if isBatteryLow accepts them, and rose otherwise.
        return if (batteryLevel != 0 && (batteryLevel != null || batteryStatus != null) && !unknown) {
            if (warning) ThemeColors.colorAmber else ThemeColors.colorRose
        } else {
            ThemeColors.colorSilver
        }
    }

    /** Battery charge icon; an empty level shows the orange empty battery for multiplexers, extenders and outdoor sirens. */
    fun batteryIconRes(batteryLevel: Int?, deviceType: DeviceType?): Int =
        when {
            // The thresholds are strict, so 80 gives four bars and 81 gives five, while 30 gives
            // two. A level of 1 and negative levels fall to ic_battery_1, as does 0 for any type
            // other than the three listed.
            batteryLevel == null -> R.drawable.ic_battery_1
            batteryLevel > 80 -> R.drawable.ic_battery_5
            batteryLevel > 60 -> R.drawable.ic_battery_4
            batteryLevel > 30 -> R.drawable.ic_battery_3
            batteryLevel > 1 -> R.drawable.ic_battery_2
            batteryLevel == 0 && (deviceType == DeviceType.Multiplexer || deviceType == DeviceType.Extender ||
                deviceType == DeviceType.SirenOutdoor) -> R.drawable.ic_battery_empty_orange
            else -> R.drawable.ic_battery_1
        }

    /** Alarm-panel status icon for a sensor, given the panel-reported [state]. */
    fun alarmIcon(status: Int?, state: AlarmLevel): Int =
        when {
            // Order matters. The trouble flag wins over everything, including an Unknown state.
            // Next, an Unknown state or the unknown flag gives grey, then busy, alarm and warning
            // follow. Within alarm and warning, the low flag switches to the hammer icons: alarm
            // plus low gives ic_hammer_red, and warning alone gives the yellow alarm icon.
            DeviceStatusEvaluator.isTroubleFlag(status) -> R.drawable.ic_device_alarm_trouble_grey
            state == AlarmLevel.Unknown || DeviceStatusEvaluator.isUnknownFlag(status) -> R.drawable.ic_device_alarm_grey
            DeviceStatusEvaluator.isBusyFlag(status) -> R.drawable.ic_device_alarm_defected_orange
            DeviceStatusEvaluator.isAlarmFlag(status) && !DeviceStatusEvaluator.isLowFlag(status) -> R.drawable.alarm_sensor
            DeviceStatusEvaluator.isAlarmFlag(status) && DeviceStatusEvaluator.isLowFlag(status) -> R.drawable.ic_hammer_red
            DeviceStatusEvaluator.isWarningFlag(status) && !DeviceStatusEvaluator.isLowFlag(status) -> R.drawable.ic_device_alarm_yellow
            DeviceStatusEvaluator.isWarningFlag(status) && DeviceStatusEvaluator.isLowFlag(status) -> R.drawable.ic_hammer_yellow
            else -> R.drawable.alarm_sensor_ok
        }

    /**
     * Alarm status icon for the sensor card. A siren whose primary location mode is
     * [SecurityType.Empty] always gets the grey alarm icon.
     */
    fun sensorAlarmIcon(status: Int?, state: AlarmLevel, sensor: Sensor): Int =
        if ((sensor.deviceType == DeviceType.Siren || sensor.deviceType == DeviceType.SirenV2) &&
            sensor.primaryLocationMode == SecurityType.Empty
        ) {
            // Only Siren and SirenV2 get this override; every other type goes to alarmIcon.
            R.drawable.ic_device_alarm_grey
        } else {
            alarmIcon(status, state)
        }

    /**
     * Battery status icon: grey when [batteryStatus] is null, the orange empty battery when it has
     * the trouble flag, otherwise the charge level tinted by [state].
     */
    fun batteryStatusIcon(context: Context, batteryLevel: Int?, batteryStatus: Int?, state: AlarmLevel): Drawable {
        // A null status returns early with the grey level-1 icon, ignoring both level and state.
        if (batteryStatus == null) {
            val d = AppCompatResources.getDrawable(context, R.drawable.ic_battery_1)!!
            val wrapped = DrawableCompat.wrap(d)
            DrawableCompat.setTint(wrapped, context.getColor(R.color.greyDevice))
            DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
            return wrapped
        }
        // The trouble flag takes precedence over the level and always gives the orange empty
        // battery.
        if (DeviceStatusEvaluator.isTroubleFlag(batteryStatus)) {
            val d = AppCompatResources.getDrawable(context, R.drawable.ic_battery_empty_orange)!!
            val wrapped = DrawableCompat.wrap(d)
            DrawableCompat.setTint(wrapped, context.getColor(R.color.orangeFilter))
            DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
            return wrapped
        }
        // No device type is passed, so a level of 0 gets ic_battery_1 from batteryIconRes rather
        // than the orange empty icon.
        return batteryIconFor(context, batteryStatus, batteryLevel, state)
    }

    /** Ethernet connection icon for the given status flags. */
    fun ethernetIcon(panelType: Int?, state: AlarmLevel): Int =
        when {
            // The empty flag gives the no-Ethernet icon first. Next, trouble picks the link-off
            // icon, grey when the state is Unknown. Every remaining case shows link-on, grey when
            // the state is Unknown.
            DeviceStatusEvaluator.isEmptyFlag(panelType) -> R.drawable.ic_ethernet_no_ethernet
            state == AlarmLevel.Unknown && DeviceStatusEvaluator.isTroubleFlag(panelType) -> R.drawable.ic_wired_link_off_grey
            DeviceStatusEvaluator.isTroubleFlag(panelType) -> R.drawable.ic_wired_link_off
            state == AlarmLevel.Unknown -> R.drawable.ic_wired_link_on_grey
            else -> R.drawable.ic_wired_link_on
        }

    /** Power icon resource for the power status flags. */
    fun powerIconRes(power: Int?, state: AlarmLevel): Int =
        when {
            // Trouble picks the crossed power point, grey or orange by state; otherwise the
            // power-on icon is used, grey when the state is Unknown.
            state == AlarmLevel.Unknown && DeviceStatusEvaluator.isTroubleFlag(power) -> R.drawable.ic_power_point_crossed_grey
            DeviceStatusEvaluator.isTroubleFlag(power) -> R.drawable.ic_power_point_crossed_orange
            state == AlarmLevel.Unknown -> R.drawable.ic_power_on_grey
            else -> R.drawable.ic_power_on
        }

    /** Power icon, tinted grey unless [white] is set. */
    fun powerIcon(context: Context, power: Int?, white: Boolean, state: AlarmLevel): Drawable {
        // Makes the same choice as powerIconRes. When white is true the drawable keeps its own
        // colours untinted; otherwise it is tinted grey whichever icon was chosen.
        val drawable = when {
            state == AlarmLevel.Unknown && DeviceStatusEvaluator.isTroubleFlag(power) -> R.drawable.ic_power_point_crossed_grey
            DeviceStatusEvaluator.isTroubleFlag(power) -> R.drawable.ic_power_point_crossed_orange
            state == AlarmLevel.Unknown -> R.drawable.ic_power_on_grey
            else -> R.drawable.ic_power_on
        }
        val d = AppCompatResources.getDrawable(context, drawable)!!
        val wrapped = DrawableCompat.wrap(d)
        if (!white) {
            DrawableCompat.setTint(wrapped, context.getColor(R.color.greyDevice))
            DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        }
        return wrapped
    }

    /** Cellular signal *resource* (with a SIM fallback when no signal is present). */
    fun signalIconRes(rssi: Int?, status: Int?, deviceState: AlarmLevel): Int {
        val unknown = deviceState == AlarmLevel.Unknown
        val r = rssi ?: 0
        // The presence test uses the raw rssi, so a null reading goes to the SIM fallback and r's
        // 0 only ever reaches simCardIcon. On the signal branch, bands run from -90 to -60 in
        // steps of 10 with strict <: -85 gives two bars and -60 gives five.
        return if (!isSignalPresent(rssi, status)) {
            simCardIcon(r, status)
        } else {
            when {
                unknown && r < -90 -> R.drawable.ic_signal_1_grey
                unknown && r < -80 -> R.drawable.ic_signal_2_grey
                unknown && r < -70 -> R.drawable.ic_signal_3_grey
                unknown && r < -60 -> R.drawable.ic_signal_4_grey
                unknown && r >= -60 -> R.drawable.ic_signal_5_grey
                r < -90 -> R.drawable.ic_signal_1_green
                r < -80 -> R.drawable.ic_signal_2_green
                r < -70 -> R.drawable.ic_signal_3_green
                r < -60 -> R.drawable.ic_signal_4_green
                r >= -60 -> R.drawable.ic_signal_5_green
                else -> R.drawable.ic_sim_card_no_card
            }
        }
    }
}
