package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

/**
 * One point of a device's history from the statistic server: a value at a time in ms. Battery and
 * temperature histories share it; either field may be missing.
 */
data class StatisticEntry(
    @SerializedName("timestamp") val timestamp: Long?,
    @SerializedName("value") val value: Int?
)
