/*
 * Three sensitivity levels, each mapping a numeric value of 1, 8 or 15 to its display label
 * resource.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class KickSensitivity(val value: Int, @StringRes val nameRes: Int) {
    Insensitive(1, R.string.feature_sensitivity_state_slow),
    Moderate(8, R.string.feature_sensitivity_state_average),
    Sensitive(15, R.string.feature_sensitivity_state_fast)
}
