/*
 * Formats the entry time of the group owning this zone as a seconds label, looking the group up in
 * the shared groupsLab.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.extender.EntityLabs
import org.dorbezo.mss.R

internal class EntryDelayLabel(private val context: Context, private val zoneIndex: Int) : Function1<Entity, String> {
    override fun invoke(ze: Entity): String {
        val ralveVio = ze as RalveVio
        // Falls back to group 1 when the zone has no group
        val gIndex = ralveVio.zones?.firstOrNull { it.index == zoneIndex }?.groupIndex ?: 1
        val entryTime = EntityLabs.groupsLab[gIndex]?.entryTime
        // A non-zero time such as 30 replaces the {{VALUE}} placeholder, matched
        // case-insensitively, giving the seconds text. A time of exactly zero shows the "no"
        // string instead.
        return if (entryTime == null || entryTime != 0) context.getString(R.string.feature_time_seconds).replace("{{VALUE}}", entryTime.toString(), true)
        else context.getString(R.string.feature_arm_confirmation_state_no)
    }
}
