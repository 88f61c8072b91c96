/*
 * Two kick reactions, each pairing a numeric code, 0 or 1, with its display string.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class KickReaction(val value: Int, @StringRes val nameRes: Int) {
    Immediate(0, R.string.feature_arm_confirmation_state_no),
    SkipFirst(1, R.string.feature_arm_confirmation_state_yes)
}
