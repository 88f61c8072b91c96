/*
 * Gson model of nullable id, email and pib, each under its same-named JSON key.
 */
package org.dorbezo.mss.model.panelaccountdata

import com.google.gson.annotations.SerializedName

data class TransferOwnershipAppInfo(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("pib")
    val pib: String?
)
