/*
 * Merges a partial RalveVio update into the entity already cached at a given index, and leaves the
 * cache untouched when nothing is stored there. Each non-null incoming field overwrites the cached
 * one, and numeric values are narrowed through toInt, or toLong for the serial. Zones, the three
 * outputs and the zone usage map are edited as copies and then assigned back, each under its own
 * matching rule. The cache base is built from the SubscriptionRegistry zoneExtenders and
 * removedZoneExtenders collections, and entityMap comes from that base.
 */
package app.extender

import app.net.SubscriptionRegistry
import app.cache.EntityCache
import org.dorbezo.mss.model.RalveVio

object RalveVioUpdater : EntityCache<RalveVio>(
    SubscriptionRegistry.zoneExtenders,
    SubscriptionRegistry.removedZoneExtenders
) {
    override fun update(index: Int, incoming: RalveVio) {
        // An update for an index with no cached entity is dropped without error, and no entity is
        // created.
        val e = entityMap[index] ?: return
        // A null field means the update does not carry it, so the cached value stays.
        incoming.serial?.let { e.serial = it.toLong() }
        incoming.type?.let { e.type = it.toInt() }
        incoming.name?.let { e.name = it }
        incoming.tamper?.let { e.tamper = it.toInt() }
        incoming.tamperDisabled?.let { e.tamperDisabled = it.toInt() }
        incoming.signal?.let { e.signal = it.toInt() }
        incoming.power?.let { e.power = it.toInt() }
        incoming.operationMode?.let { e.operationMode = it.toInt() }
        incoming.inputsBehaviour?.let { e.inputsBehaviour = it.toInt() }
        incoming.version?.let { e.version = it }
        incoming.batteryCapacity?.let { e.batteryCapacity = it.toInt() }
        incoming.batteryState?.let { e.batteryState = it.toInt() }
        incoming.standbyFrequency?.let { e.standbyFrequency = it.toInt() }
        incoming.signalRoute?.let { e.signalRoute = it.toInt() }
        incoming.zonesResistance?.let { e.zonesResistance = it.toInt() }
        incoming.powerDeliveryMode?.let { e.powerDeliveryMode = it.toInt() }

        // Only zones already known to the extender are kept; a matching incoming zone overwrites their non-null fields.
        incoming.zones?.let { zs ->
            val list = mutableListOf<org.dorbezo.mss.model.Zone>()
            // Example: cached zones with indexes 1 and 2 and incoming zones 2 and 3 give zone 1
            // unchanged, zone 2 updated and zone 3 discarded. When the cached list is null the
            // loop adds nothing, so zones becomes an empty list. If several incoming zones share
            // an index, only the first one is applied.
            e.zones?.forEach { zone ->
                val z = zone.copy()
                val incomingZone = zs.firstOrNull { it.index == zone.index }
                incomingZone?.name?.let { z.name = it }
                incomingZone?.state?.let { z.state = it.toInt() }
                incomingZone?.groupIndex?.let { z.groupIndex = it.toInt() }
                incomingZone?.securityType?.let { z.securityType = it.toInt() }
                incomingZone?.forceArmStrategy?.let { z.forceArmStrategy = it.toInt() }
                incomingZone?.violationStrategy?.let { z.violationStrategy = it.toInt() }
                incomingZone?.violationCheckTime?.let { z.violationCheckTime = it.toInt() }
                incomingZone?.armDisarmInputMode?.let { z.armDisarmInputMode = it.toInt() }
                incomingZone?.violationImpulseCount?.let { z.violationImpulseCount = it.toInt() }
                list.add(z)
            }
            e.zones = list
        }

        // The incoming LED output is applied only when a cached one exists with the same index.
        // Otherwise the whole incoming output is ignored.
        incoming.ledOutput?.let { lo ->
            val no = e.ledOutput?.copy()
            if (no != null && lo.index == no.index) {
                lo.groupsAllowed?.let { no.groupsAllowed = it }
                lo.name?.let { no.name = it }
                lo.reaction?.let { no.reaction = it.toInt() }
                lo.state?.let { no.state = it.toInt() }
                lo.time?.let { no.time = it.toInt() }
                e.ledOutput = no
            }
        }

        // The relay output follows the same index rule: with a different index, or no cached relay
        // output, nothing changes.
        incoming.relayOutput?.let { ro ->
            val no = e.relayOutput?.copy()
            if (no != null && ro.index == no.index) {
                ro.groupsAllowed?.let { no.groupsAllowed = it }
                ro.name?.let { no.name = it }
                ro.reaction?.let { no.reaction = it.toInt() }
                ro.state?.let { no.state = it.toInt() }
                ro.time?.let { no.time = it.toInt() }
                e.relayOutput = no
            }
        }

        // swaOutput follows the same index rule as the other two outputs.
        incoming.swaOutput?.let { so ->
            val no = e.swaOutput?.copy()
            if (no != null && so.index == no.index) {
                so.groupsAllowed?.let { no.groupsAllowed = it }
                so.name?.let { no.name = it }
                so.reaction?.let { no.reaction = it.toInt() }
                so.state?.let { no.state = it.toInt() }
                so.time?.let { no.time = it.toInt() }
                e.swaOutput = no
            }
        }

        incoming.linkAlarmDisabled?.let { e.linkAlarmDisabled = it.toInt() }
        incoming.kickReaction?.let { e.kickReaction = it.toInt() }
        incoming.kickSensitivity?.let { e.kickSensitivity = it.toInt() }
        incoming.inclineAngleThreshold?.let { e.inclineAngleThreshold = it.toInt() }
        incoming.inclineAngleCheckTime?.let { e.inclineAngleCheckTime = it.toInt() }
        incoming.indicationType?.let { e.indicationType = it.toInt() }
        incoming.temperature?.let { e.temperature = it.toInt() }

        // Unlike the outputs, this map has no index check, and each of the four usages is set when
        // present. If the cached map is null, every ?. assignment is skipped and zonesUsageMap is
        // written back as null.
        incoming.zonesUsageMap?.let { zm ->
            val map = e.zonesUsageMap?.copy()
            val firstUsage = zm.firstZoneUsage
            if (firstUsage != null) {
                val usage = firstUsage.toInt()
                map?.firstZoneUsage = usage
            }
            val secondUsage = zm.secondZoneUsage
            if (secondUsage != null) {
                val usage = secondUsage.toInt()
                map?.secondZoneUsage = usage
            }
            val thirdUsage = zm.thirdZoneUsage
            if (thirdUsage != null) {
                val usage = thirdUsage.toInt()
                map?.thirdZoneUsage = usage
            }
            val fourthUsage = zm.fourthZoneUsage
            if (fourthUsage != null) {
                val usage = fourthUsage.toInt()
                map?.fourthZoneUsage = usage
            }
            e.zonesUsageMap = map
        }
    }
}
