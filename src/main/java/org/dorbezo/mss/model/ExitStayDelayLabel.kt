/*
 * Builds the label for the exit delay on arm-stay of the group that owns a zone of a RalveVio
 * entity, read from that group's exitTimeOnArmStay in EntityLabs.groupsLab.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.extender.EntityLabs
import org.dorbezo.mss.R

class ExitStayDelayLabel(
        private val context: Context,
        private val zoneIndex: Int
) : (Entity) -> String {

    /**
     * Formats the exit delay on arm-stay for the group owning the zone with zoneIndex.
     */
    override fun invoke(ze: Entity): String {
        // The cast throws when the Entity is not a RalveVio.
        val entity = ze as RalveVio
        val zone = entity.zones?.find { it.index == zoneIndex }
        // With no matching zone, group 1 is used.
        val groupIndex = zone?.groupIndex ?: 1

        // E.g. exitTimeOnArmStay 20 gives the seconds text with 20 in place of {{VALUE}}, and 0
        // gives the "no" text instead.
        val exitStayTimeSeconds = EntityLabs.groupsLab[groupIndex]?.exitTimeOnArmStay

        // A delay of exactly 0 is shown as "no" instead of a number of seconds
        return if(exitStayTimeSeconds == null || exitStayTimeSeconds != 0) {
            val format = context.getString(R.string.feature_time_seconds)
            // Matching ignores case and replaces every "{{VALUE}}" in the template.
            format.replace("{{VALUE}}",
                    (exitStayTimeSeconds).toString(), true)
        }
        else context.getString(R.string.feature_arm_confirmation_state_no)
    }

}
