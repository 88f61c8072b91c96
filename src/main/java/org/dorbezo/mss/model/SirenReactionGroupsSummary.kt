/*
 * Summarizes a siren's reaction groups as all-groups text, the single group's name, or some-groups
 * text.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.extender.EntityLabs
import org.dorbezo.mss.R

class SirenReactionGroupsSummary(private val context: Context) : (Entity) -> String? {
    override fun invoke(sensor: Entity): String? {
        sensor as Sensor
        if (sensor.isSirenAllGroupsAllowed)
            return context.getString(R.string.base_all_default)
        // A null list has a null size, so it is not 1 and falls through to the some-groups text.
        if (sensor.sirenReactionGroups?.size == 1) {
            // Yields null when the id is null or absent from groupsLab.
            return sensor.sirenReactionGroups?.get(0)?.let { EntityLabs.groupsLab[it]?.buildGroupName(context) }
        }
        return context.getString(R.string.base_some_default)
    }
}
