/*
 * Gson request body carrying an array of serial numbers under the key serials; the array defaults
 * to null.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class DiscoveryPanelAddressRequest(
    @SerializedName("serials")
    var serials: LongArray ?= null)
