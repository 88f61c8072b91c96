/*
 * Opens the exit-delay dialog for a sensor's group, taken from groupsLab, or for group 1 when
 * groupIndex is null.
 */
package org.dorbezo.mss.model

import androidx.fragment.app.DialogFragment
import devices.dialogfragment.EntryExitDelayDialogFragment
import devices.dialogfragment.EntryExitDelayDialogFragment.DelayType
import app.extender.EntityLabs as DataStorage

object ExitDelayDialog: (Entity) -> DialogFragment {
    override fun invoke(item: Entity): DialogFragment {
        return (item as Sensor).run {
            val groupIndex1 = groupIndex ?: 1
            val group = DataStorage.groupsLab[groupIndex1]

            // When the lookup fails, Group(-1) is passed so that create always gets a group.
            EntryExitDelayDialogFragment.create(group ?: Group(-1), DelayType.Exit)
        }
    }
}
