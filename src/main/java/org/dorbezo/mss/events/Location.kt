package org.dorbezo.mss.events

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where a panic event was raised; shown on the map of the event.
 */
data class Location(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double
) : Serializable
