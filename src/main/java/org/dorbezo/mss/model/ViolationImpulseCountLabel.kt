/*
 * Returns this zone's violation impulse count as text, or "1" when no zone matches.
 */
package org.dorbezo.mss.model

internal class ViolationImpulseCountLabel(private val zoneIndex: Int) : Function1<Entity, String> {
    override fun invoke(entity: Entity): String {
        val ralveVio = entity as RalveVio
        return (ralveVio.zones?.firstOrNull { it.index == zoneIndex }?.violationImpulseCount ?: 1).toString()
    }
}
