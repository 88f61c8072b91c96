/*
 * Maps the link alarm setting's stored values 0 and 1 to string resources shown as its label.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class DisableLinkAlarm(val value: Int, @StringRes val description: Int) {
    No(0, R.string.feature_company_state_no),
    Enabled(1, R.string.feature_company_state_yes),
}
