package org.dorbezo.mss.model

import app.status.SecurityType

/**
 * Predicate that is true only when the zone with zoneIndex exists and its security type is Door.
 */
class EntryDelayIsDoorZone(private val zoneIndex: Int) : (Entity) -> Boolean {

    override fun invoke(entity: Entity): Boolean {
        // Throws ClassCastException if the entity is not a RalveVio.
        val zoneExt = entity as RalveVio
        val zone = zoneExt.zones?.find { it.index == zoneIndex }
        // Null zones or no zone with this index gives false.
        return if (zone != null) {
            zone.securityType == SecurityType.Door.value
        } else false
    }
}
