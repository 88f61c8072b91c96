/*
 * Returns this zone's violation check time as text, or "5" when no zone matches.
 */
package org.dorbezo.mss.model

internal class ViolationCheckTimeLabel(private val zoneIndex: Int) : Function1<Entity, String> {
    override fun invoke(entity: Entity): String {
        val ralveVio = entity as RalveVio
        return (ralveVio.zones?.firstOrNull { it.index == zoneIndex }?.violationCheckTime ?: 5).toString()
    }
}
