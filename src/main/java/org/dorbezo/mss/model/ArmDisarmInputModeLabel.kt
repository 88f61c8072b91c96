/*
 * Finds the zone by index, maps its armDisarmInputMode code to an ArmDisarmInputMode entry and
 * returns that entry's localized name. Returns null when the zone or the entry is missing.
 */
package org.dorbezo.mss.model

import android.content.Context

internal class ArmDisarmInputModeLabel(private val zoneIndex: Int, private val context: Context) : Function1<Entity, String?> {
    override fun invoke(entity: Entity): String? {
        val ralveVio = entity as RalveVio
        val mode = ralveVio.zones?.firstOrNull { it.index == zoneIndex }?.let { zone -> ArmDisarmInputMode.values().firstOrNull { it.value == zone.armDisarmInputMode } }
        return mode?.let { context.getString(it.nameRes) }
    }
}
