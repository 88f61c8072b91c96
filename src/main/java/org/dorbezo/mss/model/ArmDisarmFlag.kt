/*
 * Reports whether the zone with this index uses the ArmDisarm security type; false when zones are
 * null or none match.
 */
package org.dorbezo.mss.model

import app.status.SecurityType

internal class ArmDisarmFlag(private val zoneIndex: Int) : Function1<Entity, Boolean> {
    override fun invoke(entity: Entity): Boolean {
        val ralveVio = entity as RalveVio
        return ralveVio.zones?.firstOrNull { it.index == zoneIndex }?.let { zone -> zone.securityType == SecurityType.ArmDisarm.value } ?: false
    }
}
