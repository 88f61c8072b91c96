/*
 * Pairs each zone usage with an integer code and a string resource for its label, and offers every
 * usage except the kick sensor as a reduced choice list.
 */
package org.dorbezo.mss.model

import org.dorbezo.mss.R

enum class ZoneUsage(val value: Int, val nameRes: Int) {
    /**
     * Labelled with the anti-masking disabled string.
     */
    Unused(0, R.string.feature_anti_masking_state_disabled),
    HerconSensor(1, R.string.feature_zones_usage_type_hercon),
    InclineSensor(2, R.string.feature_zones_usage_type_incline),
    KickSensor(3, R.string.feature_zones_usage_type_kick),
    ExternalInput(4, R.string.feature_zones_usage_type_external_sensor);

    companion object {
        fun valuesWithoutKick(): Array<ZoneUsage> {
            return values().filter { it != KickSensor }.toTypedArray()
        }
    }
}
