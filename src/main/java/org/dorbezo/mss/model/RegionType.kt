/*
 * Region levels, each with the text that RegionViewModel.regionTypeEnum compares against.
 */
package org.dorbezo.mss.model

enum class RegionType(val value: String) {
    STATE("State"),
    DISTRICT("District"),
    COMMUNITY("Community"),
    /**
     * Fallback for a missing or unrecognized type string.
     */
    NULL("Null")
}
