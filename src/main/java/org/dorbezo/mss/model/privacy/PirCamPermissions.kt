/*
 * Gson model of one zone's PIR camera photo rights; each check matches emails case-insensitively
 * and treats a missing list as no permission.
 */
package org.dorbezo.mss.model.privacy

import com.google.gson.annotations.SerializedName

data class PirCamPermissions(
        @SerializedName("zone") val zone: Int,
        @SerializedName("users_can_view_photos") val userCanViewPhotos:  List<String>?,
        @SerializedName("users_can_make_photos") val usersCanMakePhotos:  List<String>?,
        @SerializedName("monitoring_company_can_view_photos") val monitoringCompanyCanViewPhotos:  Boolean

) {
    /**
     * "ADMIN" matches "admin", while a null list yields false.
     */
    fun userCanMakePhotos(userEmail: String): Boolean = usersCanMakePhotos?.any { it.equals(userEmail,true)} ?: false

    fun userCanViewPhotos(userEmail: String): Boolean = userCanViewPhotos?.any { it.equals(userEmail,true)} ?: false
}
