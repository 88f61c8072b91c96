/*
 * Labels the group of the first zone in the list and ignores any zone index. Uses the group's own
 * name when it is not blank, otherwise a default label built from the group index, and an empty
 * string when no zone or group matches.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.extender.EntityLabs
import app.events.EventTextBuilder as ResourceLookup

internal class GroupLabel(private val context: Context) : Function1<Entity, String> {
    override operator fun invoke(entity: Entity): String {
        val ralveVio = entity as RalveVio
        val zone = ralveVio.zones?.firstOrNull()
        val group = EntityLabs.groups.firstOrNull() { zone != null && it.index == zone.groupIndex } ?: return ""
        return if (!group.name.isNullOrBlank()) group.name!! else ResourceLookup.getGroupLabel(context, group.index)
    }
}
