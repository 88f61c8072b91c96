/*
 * Gson model pairing an iterator string with a timeout; either may be null.
 */
package org.dorbezo.mss.model.panelaccountdata

import com.google.gson.annotations.SerializedName

data class IteratorInfo(
    @SerializedName("iterator")
    val iterator: String?,
    @SerializedName("timeout")
    val timeout: Long?
)
