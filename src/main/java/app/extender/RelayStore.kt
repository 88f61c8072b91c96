/*
 * Caches Relay entities by index, with the relay and removed-relay streams from
 * SubscriptionRegistry passed to EntityCache, and overrides update to merge partial data into an
 * existing entry.
 */
package app.extender

import app.cache.EntityCache
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.Relay

object RelayStore: EntityCache<Relay>( SubscriptionRegistry.relays, SubscriptionRegistry.removedRelays) {

    override fun update(index: Int, value: Relay) {
        // Only an entry already present at index is changed, and each null field of value leaves
        // the cached field as it is. For example, a cached relay with state 0 and power 1, updated
        // with state 2 and power null, ends with state 2 and power 1.
        entityMap[index]?.let { origin ->
            value.serial?.let { origin.serial = it.toLong() }
            value.type?.let { origin.type = it.toInt() }
            value.name?.let { origin.name = it }
            value.signal?.let { origin.signal = it.toInt() }
            value.version?.let { origin.version = it }
            value.operationMode?.let { origin.operationMode = it.toInt() }
            value.state?.let { origin.state = it.toInt() }
            value.power?.let { origin.power = it.toInt() }
            value.reaction?.let { origin.reaction = it.toInt() }
            value.time?.let { origin.time = it.toInt() }
            value.standbyFrequency?.let { origin.standbyFrequency = it.toInt() }
            value.inversion?.let { origin.inversion = it.toInt() }
            value.signalRoute?.let { origin.signalRoute = it.toInt() }
            value.indicationType?.let { origin.indicationType = it.toInt() }
            // The allowed groups and zones are assigned as given, with no numeric conversion.
            value.groupsAllowed?.let { origin.groupsAllowed = it }
            value.zonesAllowed?.let { origin.zonesAllowed = it }
            value.outputIndex?.let { origin.outputIndex = it.toInt() }
            // The energy and live readings are converted with toInt like the other numeric fields.
            value.energyConsumption?.let { origin.energyConsumption = it.toInt() }
            value.currentVoltage?.let { origin.currentVoltage = it.toInt() }
            value.currentPower?.let { origin.currentPower = it.toInt() }
            value.operationMode?.let { origin.operationMode = it.toInt() }
        }
    }
}
