/*
 * Pairs each arm/disarm input mode's stored numeric value, 0 or 1, with a string resource for its
 * label.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class ArmDisarmInputMode(val value: Int, @StringRes val nameRes: Int) {
    Impulse(0, R.string.feature_arm_disarm_input_mode_impulse),
    Follow(1, R.string.feature_relay_output_time_state_pass)
}
