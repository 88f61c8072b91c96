/*
 * Shows enabled text only when isTemperatureAlarmEnabledNullable is true; false and null both show
 * disabled text.
 */
package org.dorbezo.mss.model

import android.content.Context
import org.dorbezo.mss.R

class TemperatureAlarmStateSummary(private val context: Context) : (Entity) -> String {
    override fun invoke(sensor: Entity): String {
        sensor as Sensor
        return context.getString(if (sensor.isTemperatureAlarmEnabledNullable == true) R.string.feature_violation_strategy_state_enabled else R.string.feature_violation_strategy_state_disabled)
    }
}
