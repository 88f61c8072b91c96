/*
 * Reports whether a sensor's securityType equals the ArmDisarm value; the cast throws for any
 * entity that is not a Sensor.
 */
package org.dorbezo.mss.model

import app.status.SecurityType

object ArmDisarmPredicate : (Entity) -> Boolean {
    override fun invoke(entity: Entity): Boolean {
        return (entity as Sensor).run {
            securityType == SecurityType.ArmDisarm.value
        }
    }
}
