/*
 * Formats the entryTimeOnArmStay of a sensor's group, or of group 1 when groupIndex is null, as
 * seconds text, or as the "no" string when it is 0.
 */
package org.dorbezo.mss.model

import android.content.Context
import org.dorbezo.mss.R
import app.extender.EntityLabs as DataStorage

internal class EntryStayDelayText(private val context: Context) : (Entity) -> String {
    override fun invoke(it: Entity): String {
        val entity = it as Sensor
        return entity.run {
            val groupIndex1 = groupIndex ?: 1
            val group = DataStorage.groupsLab[groupIndex1]
            val entryTime = group?.entryTimeOnArmStay
            // Zero alone selects "no". For 45, the case-insensitive {{VALUE}} replacement puts 45
            // into the seconds text.
            if (entryTime == null || entryTime != 0)
                context.getString(R.string.feature_time_seconds).replace("{{VALUE}}", entryTime.toString(), true)
            else
                context.getString(R.string.feature_arm_confirmation_state_no)
        }
    }
}
