/*
 * Gson-mapped server address, port and state; each field is nullable and defaults to null when
 * absent.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class ServerAddress(
        @SerializedName("address")
        var address: String? = null,
        @SerializedName("port")
        var port: Int? = null,
        @SerializedName("state")
        var state: Int? = null
)
