/*
 * True only when securityType maps to SecurityType.Door; an unmatched value gives null, which
 * compares false.
 */
package org.dorbezo.mss.model

import app.status.SecurityType

object EntryDelayPredicate : (Entity) -> Boolean {
    override fun invoke(item: Entity): Boolean {
        return (item as Sensor).run {
            SecurityType.values().find { it.value == securityType } == SecurityType.Door
        }
    }
}
