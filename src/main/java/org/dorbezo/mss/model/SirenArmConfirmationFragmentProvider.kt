/*
 * Builds the arm confirmation dialog for a Sensor from its index, indication type and siren arm
 * confirmation value.
 */
package org.dorbezo.mss.model

import androidx.fragment.app.DialogFragment
import devices.dialogfragment.ArmConfirmationDialogFragment

object SirenArmConfirmationFragmentProvider : (Entity) -> DialogFragment {
    override fun invoke(sensor: Entity): DialogFragment {
        // Any entity that is not a Sensor throws ClassCastException here.
        val sensor = sensor as Sensor
        return ArmConfirmationDialogFragment.newInstance(sensor.index, sensor.indicationType, sensor.sirenArmConfirmation)
    }
}
