/*
 * Opens the temperature ranges edit dialog and hands it the whole entity after a Sensor cast.
 */
package org.dorbezo.mss.model

import androidx.fragment.app.DialogFragment
import devices.dialogfragment.EditTemperatureRangesDialogFragment

object TemperatureAlarmFragmentProvider : (Entity) -> DialogFragment {
    override fun invoke(sensor: Entity): DialogFragment {
        sensor as Sensor
        return EditTemperatureRangesDialogFragment.newInstance(sensor)
    }

}
