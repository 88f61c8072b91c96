/*
 * Gson model for reading back a built command's commandId field.
 */
package app.net

import com.google.gson.annotations.SerializedName

data class CommandConfig(
    @SerializedName("client") private val client: String?,
    @SerializedName("commandId") val commandId: Long?
)
