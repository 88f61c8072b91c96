/*
 * Holds one region as Gson reads it, along with its nested child regions. It parses the string id
 * and type into a number and a RegionType.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class RegionViewModel(
    @SerializedName("regionId")
    val regionId: String? = null,
    @SerializedName("regionName")
    val regionName: String? = null,
    @SerializedName("regionType")
    val regionType: String? = null,
    @SerializedName("regionChildIds")
    val regionChildIds: List<RegionViewModel>? = null
    ) {

    /**
     * A null or non-numeric id gives -1, so "12" gives 12 and "12a" gives -1.
     */
    val regionIdNumber: Int
        get() = if (regionId == null) -1 else try {
        regionId.toInt()
    } catch (e: NumberFormatException) {
        -1
    }

    /**
     * The comparison is exact and case-sensitive, so "state" or any unknown text gives NULL.
     */
    val regionTypeEnum: RegionType
        get() = if (regionType == null) RegionType.NULL else RegionType.values().find { it.value == regionType } ?: RegionType.NULL

}
