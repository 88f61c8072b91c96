/*
 * Panel permission values; Gson maps each JSON string to the constant of the same name.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

enum class PanelPermissionEnum(val value: String) {
    @SerializedName("CONFIGURE") CONFIGURE("CONFIGURE"),
    @SerializedName("MANAGE") MANAGE("MANAGE"),
    @SerializedName("DELETE") DELETE("DELETE")
}
