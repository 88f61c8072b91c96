/*
 * A Gson-mapped history request with a required count and an optional from value.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class HistoryRequest(
  @SerializedName("from") val from: Long? = null,
  @SerializedName("count") val count: Int
)
