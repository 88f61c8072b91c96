/*
 * Builds a DialogFragment by passing the stored context, the entity cast to RalveVio and the
 * stored zone to DeviceTextDialog.newZoneDialog.
 */
package org.dorbezo.mss.model

import android.content.Context
import androidx.fragment.app.DialogFragment
import devices.dialogfragment.DeviceTextDialog

class ZoneNameDialog(
        private val context: Context,
        private val currentZone: Zone
) : (Entity) -> DialogFragment {

    /**
     * Throws ClassCastException if the entity is not a RalveVio.
     */
    override fun invoke(it: Entity): DialogFragment =
            DeviceTextDialog.newZoneDialog(context, it as RalveVio, currentZone)

}
