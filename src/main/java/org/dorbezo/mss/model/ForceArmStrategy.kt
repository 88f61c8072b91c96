package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

/**
 * value is the stored numeric code: 0 disabled, 1 after exit delay, 2 on device restore.
 */
enum class ForceArmStrategy(val value: Int, @StringRes val nameRes: Int, @StringRes val descriptionRes: Int) {
    Disabled(0, R.string.feature_panel_user_user_management_disabled, R.string.feature_info_settings_force_arm_strategy_disabled),

    /**
     * Force arming will be available after the exit delay
     */
    AfterDelay(1, R.string.feature_force_arm_strategy_state_after_exit_delay, R.string.feature_info_settings_force_arm_strategy_after_exit_delay),

    /**
     * Force arming will be available from the moment you trying to arm if the device is restore
     */
    OnRestore(2, R.string.feature_force_arm_strategy_state_on_device_restore, R.string.feature_info_settings_force_arm_strategy_on_device_restore)
}
