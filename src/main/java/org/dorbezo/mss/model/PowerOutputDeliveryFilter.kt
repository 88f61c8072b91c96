/*
 * Decides whether the power-output delivery setting applies to a RalveVio.
 */
package org.dorbezo.mss.model

import app.auth.DeviceType
import app.status.SecurityType

internal object PowerOutputDeliveryFilter : Function1<Entity, Boolean> {
    override fun invoke(p1: Entity): Boolean {
        val ralveVio = p1 as RalveVio
        if (ralveVio.deviceType == DeviceType.WdcUni) {
            val zones = ralveVio.zones
            val zonesUsageMap = ralveVio.zonesUsageMap
            val zoneUsage = ZoneUsage.ExternalInput.value
            val blindSecurityTypes = listOf(SecurityType.RollerShutter24H, SecurityType.RollerShutter).map { it.value }
            // Matches by position in the zones list, not by zone.index. A missing zone or security
            // type counts as false. For example, if secondZoneUsage is ExternalInput and zones[1]
            // is RollerShutter, the filter returns true.
            fun isBlindSecurities(index: Int) = zones?.getOrNull(index)?.securityType?.let { it in blindSecurityTypes } ?: false
            // Any external-input zone configured as a roller shutter enables the setting
            return zonesUsageMap?.firstZoneUsage == zoneUsage && isBlindSecurities(0)
                    || zonesUsageMap?.secondZoneUsage == zoneUsage && isBlindSecurities(1)
                    || zonesUsageMap?.thirdZoneUsage == zoneUsage && isBlindSecurities(2)
                    || zonesUsageMap?.fourthZoneUsage == zoneUsage && isBlindSecurities(3)
        }
        // Devices other than WdcUni skip the zone checks and get true.
        return true
    }
}
