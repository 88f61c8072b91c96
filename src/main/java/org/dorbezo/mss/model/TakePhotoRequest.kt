/*
 * Gson-serialized request that names a sensor by index; the photo size, quality and series may
 * each be null.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class TakePhotoRequest(
    @SerializedName("photoSize")
    val photoSize: Int?,
    @SerializedName("photoQuality")
    val photoQuality: Int?,
    @SerializedName("photoSeries")
    val photoSeries: Int?,
    @SerializedName("sensorIndex")
    val sensorIndex: Int,
)
