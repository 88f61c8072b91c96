/*
 * Gson response holding a nullable node DNS name, read from the JSON field dnsName.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class DiscoveryPanelAddressModel(
    @SerializedName("dnsName")
    val nodeDnsName: String?
)
