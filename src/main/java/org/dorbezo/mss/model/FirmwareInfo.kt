/*
 * Describes one firmware build read by Gson: its id, release channel, numeric version code,
 * display version text and FTP URL.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class FirmwareInfo(
    @SerializedName("id")
    val id: Int,

    @SerializedName("type")
    val type: FirmwareEnum,

    @SerializedName("version_code")
    val versionCode: Long,

    @SerializedName("version_text")
    val versionText: String,

    @SerializedName("ftp_url")
    val ftpUrl: String,
)
