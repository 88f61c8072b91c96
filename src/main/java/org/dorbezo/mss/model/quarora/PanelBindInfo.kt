/*
 * Gson model of a panel serial and country code, with an optional time zone name.
 */
package org.dorbezo.mss.model.quarora

import com.google.gson.annotations.SerializedName

data class PanelBindInfo(
    @SerializedName("serial")
    val serial: Long,

    @SerializedName("countryCode")
    val countryCode: String,

    @SerializedName("timeZoneName")
    val timeZoneName:String?
)
