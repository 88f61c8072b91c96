/*
 * Gson-mapped payload holding a nullable list of integer identifiers for each kind of entity, such
 * as users, sensors, relays and reactions, each read from the JSON key of the same name.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON leaves its list null rather than empty.
 */
data class RemovalPanelData(
    @SerializedName("users")
    val users: List<Int>?,

    @SerializedName("sensors")
    val sensors: List<Int>?,

    @SerializedName("keyboards")
    val keyboards: List<Int>?,

    @SerializedName("groups")
    val groups: List<Int>?,

    @SerializedName("keyFobs")
    val keyFobs: List<Int>?,

    @SerializedName("repeaters")
    val repeaters: List<Int>?,

    @SerializedName("relays")
    val relays: List<Int>?,

    @SerializedName("zoneExtenders")
    val zoneExtenders: List<Int>?,

    @SerializedName("reactions")
    val reactions: List<Int>?
)
