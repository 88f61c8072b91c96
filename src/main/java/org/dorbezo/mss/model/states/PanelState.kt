/*
 * Defines the fixed set of panel states, pairing each with a string key, a drawable for its icon
 * and a string resource for its display name. Arming, connection, trouble and alarm states sit
 * side by side in one flat enum, and nothing in the type groups them.
 */
package org.dorbezo.mss.model.states

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.dorbezo.mss.R

// Domain — Panel States

enum class PanelState(
    val value: String,
    @param:DrawableRes val iconRes: Int,
    @param:StringRes val nameRes: Int
) {

    /**
     * Each value string is the Kotlin name with a lower-case first letter, for example ArmedAway
     * becomes armedAway.
     */
    Disarmed(
        value = "disarmed",
        iconRes = R.drawable.ic_arm_no,
        nameRes = R.string.feature_panel_state_disarmed
    ),
    ArmedAway(
        value = "armedAway",
        iconRes = R.drawable.ic_arm_full,
        nameRes = R.string.feature_panel_state_armed_away
    ),
    ArmedStay(
        value = "armedStay",
        iconRes = R.drawable.ic_arm_part,
        nameRes = R.string.feature_panel_state_armed_stay
    ),
    Online(
        value = "online",
        iconRes = R.drawable.globus_connect,
        nameRes = R.string.feature_panel_state_online
    ),
    Offline(
        value = "offline",
        iconRes = R.drawable.globus_no_connect,
        nameRes = R.string.feature_panel_state_offline
    ),
    TamperTrouble(
        value = "tamperTrouble",
        iconRes = R.drawable.ic_tamper_divided_orange,
        nameRes = R.string.feature_panel_state_tamper_trouble
    ),
    PowerTrouble(
        value = "powerTrouble",
        iconRes = R.drawable.ic_power_point_crossed_orange,
        nameRes = R.string.feature_panel_state_power_trouble
    ),
    /**
     * The display name comes from the battery trouble string rather than one named for a low
     * battery.
     */
    BatteryLow(
        value = "batteryLow",
        iconRes = R.drawable.ic_battery_empty_orange,
        nameRes = R.string.feature_panel_state_battery_trouble
    ),
    /**
     * Its name string belongs to the custom button action states, so editing that text also
     * changes how this state is labelled.
     */
    Alarm(
        value = "alarm",
        iconRes = R.drawable.alarm_sensor,
        nameRes = R.string.feature_custom_button_action_state_alarm
    );
}
