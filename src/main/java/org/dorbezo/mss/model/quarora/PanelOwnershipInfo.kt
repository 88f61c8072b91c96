/*
 * Gson model of alarm station contacts, logo and owner; isOwnerPresent checks whether any holds
 * data.
 */
package org.dorbezo.mss.model.quarora

import brivator.AlarmStationLogoModel
import com.google.gson.annotations.SerializedName

data class PanelOwnershipInfo(

    @SerializedName("alarm_station_name")
    val alarmStationName: String?,

    @SerializedName("alarm_station_email")
    val alarmStationEmail: String?,

    @SerializedName("alarm_station_phone")
    val alarmStationPhone: String?,

    @SerializedName("alarm_station_logo")
    val alarmStationLogo: AlarmStationLogoModel?,

    @SerializedName("owner")
    val owner: String?
) {
    fun isOwnerPresent(): Boolean {
        // Null or blank strings and a null logo count as absent; a single non-blank field, such as
        // only a phone, makes this true.
        return !(owner.isNullOrBlank() && alarmStationName.isNullOrBlank() && alarmStationEmail.isNullOrBlank() && alarmStationPhone.isNullOrBlank() && alarmStationLogo == null)
    }
}
