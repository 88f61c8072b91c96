/*
 * Two track modes whose Gson names match their string value fields.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

enum class TrackSimType(val value: String) {
    @SerializedName("TRACK")
    TRACK("TRACK"),

    @SerializedName("DISABLED")
    DISABLED("DISABLED"),
}
