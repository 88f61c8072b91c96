/*
 * Gson model of one picture's download status; the JSON keys are snake_case, and every field may
 * be null.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class PictureDownloadInfo(
    @SerializedName("picture_number") val number: Int?,
    @SerializedName("picture_format") val format: String?,
    @SerializedName("received_percentage") val receivedPercentage: Int?
)
