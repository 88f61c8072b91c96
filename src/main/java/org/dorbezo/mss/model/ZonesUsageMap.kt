/*
 * Holds a nullable integer usage value for each of four zones, bound by Gson to same-named JSON
 * keys, so keys missing from the JSON leave their field null.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class ZonesUsageMap(
    @SerializedName("firstZoneUsage")
    var firstZoneUsage: Int? = null,
    @SerializedName("secondZoneUsage")
    var secondZoneUsage: Int? = null,
    @SerializedName("thirdZoneUsage")
    var thirdZoneUsage: Int? = null,
    @SerializedName("fourthZoneUsage")
    var fourthZoneUsage: Int? = null
)
