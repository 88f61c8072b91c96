/*
 * Holds an alarm station whose fields Gson fills from the JSON keys named in each SerializedName,
 * with constructor defaults for the rest; the raw role text is reachable only as a CompanyRole.
 */
package brivator

import com.google.gson.annotations.SerializedName

class AlarmStation(
        @SerializedName("id")
        val id: Double = -1.0,

        @SerializedName("name")
        val name: String = "",

        @SerializedName("has_logo")
        val hasLogo: Boolean = false,

        @SerializedName("system_phone")
        val systemPhone: String = "",

        @SerializedName("description")
        val description: String = "",

        @SerializedName("role")
        private val role: String? = null,

        @SerializedName("logo")
        val logo: AlarmStationLogoModel? = null
) {

        /**
         * Computed on each read: the first CompanyRole whose value equals role, or null when role
         * is null or matches no entry.
         */
        val companyRole
                get() = CompanyRole.values().find { it.value == role }
}
