/*
 * Maps the track jam detection setting's stored values 0 and 1 to the No and Yes labels displayed
 * for it.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class DisableTrackJamDetectionState(val value: Int, @StringRes val description: Int) {
    No(0, R.string.feature_sound_alarm_enabled_state_no),
    Yes(1, R.string.feature_sound_alarm_enabled_state_yes)
}
