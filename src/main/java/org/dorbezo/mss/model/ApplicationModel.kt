/*
 * Maps one application record to and from JSON through the SerializedName keys, and derives an
 * ApplicationState from its status string.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; strings default to empty and numbers to -1, except account, which
 * defaults to null.
 */
data class ApplicationModel(
    @SerializedName("applicant_phone")
    val applicantPhone: String? = "",
    @SerializedName("device_address")
    val deviceAddress: String? = "",
    @SerializedName("info")
    val info: String? = "",
    @SerializedName("alarm_station_id")
    val alarmStationId: Long? = -1L,
    @SerializedName("serial_number")
    val serialNumber: Long? = -1L,
    @SerializedName("applicant_email")
    val applicantEmail: String? = "",
    @SerializedName("id")
    val id: Long? = -1L,
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("time_of_creation")
    val timeOfCreation: Long? = -1L,
    @SerializedName("time_of_modification")
    val timeOfModification: Long? = -1L,
    @SerializedName("type")
    val type: String? = "",
    @SerializedName("account")
    val account: Long? = null
){
    /**
     * Compares status with each ApplicationState value exactly and case-sensitively, so "NEW"
     * gives New while "new" or a null status gives Unknown; it is recomputed on every read.
     */
    val applicationState get() = ApplicationState.values().firstOrNull() { it.value == status } ?: ApplicationState.Unknown
}
