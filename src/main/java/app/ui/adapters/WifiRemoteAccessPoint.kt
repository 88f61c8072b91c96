/*
 * Holds one remote access point, parsed by Gson from the JSON keys name, signal and selected.
 */
package app.ui.adapters

import com.google.gson.annotations.SerializedName

data class WifiRemoteAccessPoint(
    @SerializedName("name")
    var name: String,
    @SerializedName("signal")
    var signalLevel: Int,
    @SerializedName("selected")
    var selected: Boolean,
)
