/*
 * Three anti-masking modes, each pairing a display string resource with its integer value.
 */
package app.status

import org.dorbezo.mss.R.string

enum class AntiMaskingMode(val stringMode: Int, val value: Int) {
    Disabled(string.feature_anti_masking_state_disabled, 0),
    Covering(string.feature_anti_masking_state_covering, 1),
    CoveringAndSplashing(string.feature_anti_masking_state_covering_and_splashing, 2),
}
