/*
 * RxJava predicate that keeps only panel settings whose air raid alarm region id equals the stored
 * panel settings' one.
 */
package devices.dialogfragment

import app.extender.EntityLabs

import io.reactivex.rxjava3.functions.Predicate

import org.dorbezo.mss.model.PanelSettings

object AirRaidRegionFilter : Predicate<PanelSettings> {
    override fun test(t: PanelSettings): Boolean {
        return matchesAirRaidRegion(t)
    }

    private fun matchesAirRaidRegion(localPanel: PanelSettings): Boolean {
        // With no stored settings the left side is null, so a panel then matches only if its own
        // id is null.
        return EntityLabs.getPanelSettings()?.airRaidAlarmRegionId == localPanel.airRaidAlarmRegionId
    }
}
