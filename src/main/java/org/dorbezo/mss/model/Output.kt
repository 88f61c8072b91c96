/*
 * Output entity read through Gson's SerializedName keys. Only index is required; the other fields
 * are mutable and stay null when the JSON omits them.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class Output(
        @SerializedName("index") override val index: Int,
        @SerializedName("groupsAllowed") var groupsAllowed: List<Int>? = null,
        @SerializedName("name") var name: String? = null,
        @SerializedName("reaction") var reaction: Int? = null,
        @SerializedName("state") var state: Int? = null,
        @SerializedName("time") var time: Int? = null
) : Entity
