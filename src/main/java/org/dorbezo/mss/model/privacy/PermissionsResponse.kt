/*
 * Gson model of a reply listing PIR camera photo permissions per zone.
 */
package org.dorbezo.mss.model.privacy

import com.google.gson.annotations.SerializedName

data class PermissionsResponse(
        @SerializedName("pir_cams")
        val pirCams: List<PirCamPermissions>?
)
