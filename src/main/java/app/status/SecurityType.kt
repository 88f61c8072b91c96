/*
 * Security zone types, each with a name string, an optional description string and an integer
 * code.
 */
package app.status

import androidx.annotation.StringRes
import org.dorbezo.mss.R.string

/**
 * descriptionRes is null for Empty, ArmDisarm and both roller-shutter types, so callers must
 * handle a missing description.
 */
enum class SecurityType(@field:StringRes @get:StringRes val nameRes: Int, @field:StringRes @get:StringRes val descriptionRes: Int?, val value: Int) {
    /**
     * Codes neither follow declaration order nor run contiguously (24, 6, 1, 2, 7 and so on), so
     * look a type up by value, never by ordinal.
     */
    Empty(string.feature_security_type_state_disabled, null, 24),
    ArmDisarm(string.feature_relay_reaction_state_alarm_disarm, null, 6),
    Door(string.feature_security_type_state_entry_exit, string.feature_info_settings_security_type_entry_exit, 1),
    Window(string.feature_security_type_state_burglary, string.feature_info_settings_security_type_burglary, 2),
    Zone24(string.feature_security_type_state_burglary_24h, string.feature_info_settings_security_type_burglary_24h, 7),
    AlarmButton(string.feature_security_type_state_panic, string.feature_info_settings_security_type_panic, 13),
    Inside(string.feature_security_type_state_interior, string.feature_info_settings_security_type_interior, 4),
    Corridor(string.feature_security_type_state_corridor, string.feature_info_settings_security_type_corridor, 3),
    InnerCorridor(string.feature_security_type_state_interior_corridor, string.feature_info_settings_security_type_interior_corridor, 5),
    Fire(string.feature_security_type_state_fire, string.feature_info_settings_security_type_fire, 17),
    RollerShutter(string.feature_security_type_state_roller_shutter, null, 27),
    RollerShutter24H(string.feature_security_type_state_roller_shutter_24h, null, 28),
}
