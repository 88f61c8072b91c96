/*
 * Gson model of a panel's full contents: its settings, dorvoTia as a single object, and one list
 * per device kind. Every field is nullable, so a missing JSON key gives null rather than an empty
 * list.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key and the element type differ for two lists: keyFobs holds QuariZo items and
 * zoneExtenders holds RalveVio items.
 */
data class PanelData(
    @SerializedName("panelSettings") val panelSettings: PanelSettings?,
    @SerializedName("users") val users: List<User>?,
    @SerializedName("sensors") val sensors: List<Sensor>?,
    @SerializedName("keyboards") val keyboards: List<Keyboard>?,
    @SerializedName("groups") val groups: List<Group>?,
    @SerializedName("dorvoTia") val dorvoTia: DorvoTia?,
    @SerializedName("keyFobs") val keyFobs: List<QuariZo>?,
    @SerializedName("repeaters") val repeaters: List<Repeater>?,
    @SerializedName("relays") val relays: List<Relay>?,
    @SerializedName("zoneExtenders") val zoneExtenders: List<RalveVio>?,
    @SerializedName("reactions") val reactions: List<Reaction>?,
)
