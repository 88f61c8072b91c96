/*
 * Carries a list of picture set UUIDs, which Gson writes under the key picture_set_uuids.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class PictureSetDownloadInfoRequest (
    @SerializedName("picture_set_uuids")
    val picturesSetUuids: List<String>
)
