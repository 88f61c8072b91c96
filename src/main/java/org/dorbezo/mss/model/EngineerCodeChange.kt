/*
 * Pairs previousCode, which is null by default, with newCode, which has no default and must be
 * passed explicitly.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class EngineerCodeChange(
    @SerializedName("previousCode")
    val previousCode: Int? = null,
    @SerializedName("newCode")
    val newCode: Int?
)
