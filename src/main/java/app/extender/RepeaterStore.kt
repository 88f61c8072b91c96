/*
 * Caches Repeater entities by index, with the repeater and removed-repeater streams from
 * SubscriptionRegistry passed to EntityCache, and overrides update to merge partial data into an
 * existing entry.
 */
package app.extender

import app.cache.EntityCache
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.Repeater

object RepeaterStore: EntityCache<Repeater>( SubscriptionRegistry.repeaters, SubscriptionRegistry.removedRepeaters) {

    override fun update(index: Int, value: Repeater) {
        // Changes only an entry already at index and copies only the non-null fields of value, so
        // a partial update keeps the other cached fields. Numbers are converted with toInt, except
        // serial, which is converted with toLong.
        entityMap[index]?.let { origin ->
            value.batteryCapacity?.let { origin.batteryCapacity = it.toInt() }
            value.batteryState?.let { origin.batteryState = it.toInt() }
            value.indicationType?.let { origin.indicationType = it.toInt() }
            value.operationMode?.let { origin.operationMode = it.toInt() }
            value.power?.let { origin.power = it.toInt() }
            value.name?.let { origin.name = it }
            value.serial?.let { origin.serial = it.toLong() }
            value.signal?.let { origin.signal = it.toInt() }
            value.tamper?.let { origin.tamper = it.toInt() }
            value.tamperDisabled?.let { origin.tamperDisabled = it.toInt() }
            value.type?.let { origin.type = it.toInt() }
            // The version is assigned as given, with no conversion.
            value.version?.let { origin.version = it }
            value.standbyFrequency?.let { origin.standbyFrequency = it.toInt() }
            value.signalRoute?.let { origin.signalRoute = it.toInt() }
        }
    }
}
