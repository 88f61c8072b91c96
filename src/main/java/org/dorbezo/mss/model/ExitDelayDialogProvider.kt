/*
 * Builds the dialog that edits the exit delay of the group owning a zone of a RalveVio entity,
 * with the group taken from EntityLabs.groupsLab.
 */
package org.dorbezo.mss.model

import androidx.fragment.app.DialogFragment
import devices.dialogfragment.EntryExitDelayDialogFragment
import app.extender.EntityLabs

class ExitDelayDialogProvider(
        private val zoneIndex: Int
) : (Entity) -> DialogFragment {

    /**
     * Builds the exit delay dialog for the group of the zone with zoneIndex.
     */
    override fun invoke(ze: Entity): DialogFragment {

        val entity = ze as RalveVio
        val zone = entity.zones?.find { it.index == zoneIndex }
        // With no matching zone, group 1 is used.
        val group = EntityLabs.groupsLab[zone?.groupIndex ?: 1]
        // A group missing from the lab is replaced by Group(-1) before the dialog is created.
        return EntryExitDelayDialogFragment.create(
                group ?: Group(-1), EntryExitDelayDialogFragment.DelayType.Exit)
    }

}
