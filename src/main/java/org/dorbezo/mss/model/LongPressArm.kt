/*
 * Off and on states for long-press arming, coded 0 and 1, each with a description resource.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class LongPressArm(val value: Int, @StringRes val description: Int) {
    Off(0, R.string.feature_panel_user_call_on_alarm_off),
    On(1, R.string.feature_panel_user_call_on_alarm_on)
}
