/*
 * Builds an entry-delay dialog for the group owning the zone with this index. Uses group 1 when
 * the zone or its group index is missing.
 */
package org.dorbezo.mss.model

import androidx.fragment.app.DialogFragment
import devices.dialogfragment.EntryExitDelayDialogFragment
import app.extender.EntityLabs

internal class EntryDelayDialogProvider(private val zoneIndex: Int) : Function1<Entity, DialogFragment>{
    override fun invoke(ze: Entity): DialogFragment {
        val ralveVio = ze as RalveVio
        val gIndex = ralveVio.zones?.firstOrNull { it.index == zoneIndex }?.groupIndex ?: 1
        // An index absent from groupsLab gives a placeholder Group(-1), so a dialog is still
        // created.
        return EntryExitDelayDialogFragment.create(EntityLabs.groupsLab[gIndex] ?: Group(-1),
        EntryExitDelayDialogFragment.DelayType.Entry)
    }
}
