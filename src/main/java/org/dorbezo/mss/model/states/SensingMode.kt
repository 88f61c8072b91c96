/*
 * Lists the sensing modes, each with an integer value and a string resource for its label.
 */
package org.dorbezo.mss.model.states

import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class SensingMode(
    val value: Int,
    @param:StringRes val stringRes: Int
) {
    InnerMagnetEnabled(
        value = 1,
        stringRes = R.string.feature_sensing_mode_state_internal_magnetic_contact
    ),
    OutInputEnabled(
        value = 2,
        stringRes = R.string.feature_sensing_mode_state_external_wire
    ),
    /**
     * Its value 3 is the sum of the other two, 1 + 2, and also their bits combined.
     */
    AllEnabled(
        value = 3,
        stringRes = R.string.feature_sensing_mode_state_all_enabled
    );
}
