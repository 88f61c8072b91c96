/*
 * Firmware release channels that Gson parses from the JSON strings STABLE, BETA and DEV.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

enum class FirmwareEnum {
    @SerializedName("STABLE")
    STABLE,
    @SerializedName("BETA")
    BETA,
    @SerializedName("DEV")
    DEV
}
