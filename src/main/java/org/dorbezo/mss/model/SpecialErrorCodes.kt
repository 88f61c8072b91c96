/*
 * Groups named error-code constants, each code kept as a string.
 */
package org.dorbezo.mss.model

object SpecialErrorCodes {
    const val PANEL_PARAMETER_NOT_CHANGED = "324"
}
