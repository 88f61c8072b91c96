/*
 * Lists the relay reaction options. Each pairs a name string resource and a description resource
 * with the integer code for that option.
 */
package org.dorbezo.mss.model

import org.dorbezo.mss.R

/**
 * The codes are neither consecutive nor in declaration order (0, 7, 13, 18, 4, 19, 20), so ordinal
 * and value differ for every entry except AnyAlarm. descriptionRes is nullable, but every entry
 * sets it.
 */
enum class ReactionActions(val nameRes: Int, val descriptionRes: Int?, val value: Int) {
    AnyAlarm(R.string.feature_relay_reaction_state_any,
        R.string.feature_info_settings_relay_reaction_state_any, 0),
    ArmingDisarming(R.string.feature_relay_reaction_state_alarm_disarm,
        R.string.feature_info_settings_relay_reaction_alarm_disarm, 7),
    UserControl(R.string.feature_relay_reaction_state_user_control,
        R.string.feature_info_settings_relay_reaction_user_control, 13),
    AirRaidAlarms(R.string.feature_relay_reaction_state_air_raid_alarms,
        R.string.feature_info_settings_relay_reaction_air_raid_alarms, 18),
    SensorViolation(R.string.feature_relay_reaction_state_sensor_violation,
        R.string.feature_info_settings_relay_reaction_sensor_violation, 4),
    SensorViolationAfterTimeout(R.string.feature_relay_reaction_state_violation_after_timeout,
        R.string.feature_info_settings_relay_reaction_violation_after_timeout, 19),
    AirRaidAlarmCancel(R.string.feature_relay_reaction_state_air_raid_alarm_cancel,
        R.string.feature_info_settings_relay_reaction_air_raid_alarm_cancel, 20)
}
