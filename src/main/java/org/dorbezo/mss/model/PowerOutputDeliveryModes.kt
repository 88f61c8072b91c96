/*
 * Power delivery modes, each pairing a string resource for its label with an integer code from 0
 * to 2.
 */
package org.dorbezo.mss.model

import org.dorbezo.mss.R

enum class PowerOutputDeliveryModes(val description: Int, val value: Int) {
    Disabled(R.string.feature_power_delivery_state_disabled, 0),
    EnabledOnArm(R.string.feature_power_delivery_state_enabled_on_arm, 1),
    EnabledAlways(R.string.feature_power_delivery_state_enabled_always, 2)
}
