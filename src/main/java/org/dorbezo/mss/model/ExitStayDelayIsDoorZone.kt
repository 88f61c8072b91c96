/*
 * True only when the RalveVio entity's zone with this index exists and its security type is Door.
 */
package org.dorbezo.mss.model

import app.status.SecurityType

class ExitStayDelayIsDoorZone(private val zoneIndex: Int) : (Entity) -> Boolean {

    override fun invoke(entity: Entity): Boolean {
        // Throws ClassCastException if the entity is not a RalveVio.
        val zoneExt = entity as RalveVio
        val zone = zoneExt.zones?.find { it.index == zoneIndex }
        // A missing zone list or no matching index gives false.
        return if(zone != null) {
            zone.securityType == SecurityType.Door.value
        }
        else false
    }

}
