/*
 * Arm confirmation states, each pairing an integer value with a string resource.
 */
package arm.confirm

import org.dorbezo.mss.R

enum class ArmConfirmation(val value: Int, val description: Int) {
    Enabled(0, R.string.feature_arm_confirmation_state_no),
    Disabled(1, R.string.feature_arm_confirmation_state_yes)
}
