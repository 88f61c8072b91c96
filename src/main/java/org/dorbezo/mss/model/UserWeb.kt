/*
 * Holds a user account record that Gson maps to and from JSON through snake_case keys; every field
 * is nullable except clientType, and the class implements java.io.Serializable.
 */
package org.dorbezo.mss.model

import app.profile.UserRole
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The property hashedPassword is read from and written to the JSON key "password", and clientType
 * is fixed at construction and defaults to "setup".
 */
data class UserWeb(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("password") var hashedPassword: String? = null,
    @SerializedName("email_verified") var isVerifiedEmail: Boolean? = null,
    @SerializedName("pib") var pib: String? = null,
    @SerializedName("alarm_station_id") var alarmStationId: Long? = null,
    @SerializedName("role") var role: UserRole? = null,
    @SerializedName("firmware") var firmwareChannel: FirmwareEnum? = null,
    @SerializedName("client_type") val clientType: String = "setup",
    @SerializedName("preferred_language") var preferredLanguage: String? = null,
    @SerializedName("password_should_change") var shouldChangePassword: Boolean? = null
): Serializable
