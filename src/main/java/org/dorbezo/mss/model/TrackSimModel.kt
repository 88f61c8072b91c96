/*
 * Wraps a track type string, serialized under the JSON name track_type.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

class TrackSimModel(
    @SerializedName("track_type")
    val trackType: String,
)
