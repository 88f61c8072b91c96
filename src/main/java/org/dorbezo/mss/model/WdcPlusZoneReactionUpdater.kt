/*
 * Applies a zone-usage choice for one of the four zone slots and also sets the stored zone's
 * installation to the Window security type.
 */
package org.dorbezo.mss.model

import app.status.SecurityType

internal class WdcPlusZoneReactionUpdater(private val zoneType: ZoneType, private val provider: RalveVioSettingsProvider, private val zone: Zone) : Function2<RalveVio, Int, RalveVio> {
    override fun invoke(ralveVio: RalveVio, securityType: Int): RalveVio {
        // Builds a new map with only the chosen slot set from the Int argument. It replaces the
        // whole existing zonesUsageMap, so the other slots get the constructor's defaults.
        val zonesUsageMap = when (zoneType) {
            ZoneType.First -> ZonesUsageMap(firstZoneUsage = securityType)
            ZoneType.Second -> ZonesUsageMap(secondZoneUsage = securityType)
            ZoneType.Third -> ZonesUsageMap(thirdZoneUsage = securityType)
            ZoneType.Fourth -> ZonesUsageMap(fourthZoneUsage = securityType)
        }
        return provider.updateInstallation(ralveVio, zone.index, SecurityType.Window.value).copy(zonesUsageMap = zonesUsageMap)
    }
}
