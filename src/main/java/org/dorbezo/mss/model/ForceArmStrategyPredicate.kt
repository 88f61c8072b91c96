/*
 * False only for a siren sensor whose security type is ArmDisarm; every other sensor passes.
 */
package org.dorbezo.mss.model

import app.status.SecurityType

object ForceArmStrategyPredicate : (Entity) -> Boolean {
    override fun invoke(item: Entity): Boolean {
        return (item as Sensor).run {
            !(isSiren &&
                    securityType == SecurityType.ArmDisarm.value)
        }
    }
}
