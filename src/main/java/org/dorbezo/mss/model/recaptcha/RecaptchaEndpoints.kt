/*
 * Gson model of per-environment (prod, dev, qa) account server lists, where any environment or
 * list may be absent.
 */
package org.dorbezo.mss.model.recaptcha

import com.google.gson.annotations.SerializedName

data class RecaptchaEndpoints(
    @SerializedName("prod") val prod: ServersWithEndpoints?,
    @SerializedName("dev") val dev: ServersWithEndpoints?,
    @SerializedName("qa") val qa: ServersWithEndpoints?
    ) {
    data class ServersWithEndpoints(
        @SerializedName("accountServer") val account: List<String>?
    )
}
