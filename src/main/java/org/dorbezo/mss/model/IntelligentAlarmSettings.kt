/*
 * Pairs each setting's numeric value, Disabled as 0 and Enabled as 1, with its string resource.
 */
package org.dorbezo.mss.model

import org.dorbezo.mss.R

enum class IntelligentAlarmSettings(val value: Int, val description: Int) {
  Disabled(0, R.string.feature_violation_strategy_state_disabled),
  Enabled(1, R.string.feature_violation_strategy_state_enabled)
}
