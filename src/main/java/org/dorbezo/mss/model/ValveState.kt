/*
 * Lists the three valve states, each pairing a display string with the drawable resource for its
 * icon.
 */
package org.dorbezo.mss.model

import androidx.annotation.DrawableRes
import org.dorbezo.mss.R

enum class ValveState(val value: String, @DrawableRes val iconRes: Int) {
    Open("Open", R.drawable.ic_valve_opened),
    Closed("Closed", R.drawable.ic_valve_closed),
    Malfunction("Malfunction", R.drawable.ic_valve_trouble)
}
