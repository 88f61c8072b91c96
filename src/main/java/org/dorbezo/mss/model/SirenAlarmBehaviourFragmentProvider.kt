/*
 * Builds the siren alarm behaviour dialog for a Sensor, passing its index, loudness and alarm
 * sound duration.
 */
package org.dorbezo.mss.model

import androidx.fragment.app.DialogFragment
import devices.dialogfragment.SirenAlarmBehaviourDialogFragment

object SirenAlarmBehaviourFragmentProvider : (Entity) -> DialogFragment {
    override fun invoke(sensor: Entity): DialogFragment {
        // Any entity that is not a Sensor throws ClassCastException here.
        sensor as Sensor
        return SirenAlarmBehaviourDialogFragment.newInstance(sensor.index, sensor.sirenLoudness, sensor.sirenAlarmSoundDuration)
    }
}
