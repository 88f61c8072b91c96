package org.dorbezo.mss.model

import app.auth.DeviceType

/**
 * Suppresses all the settings for SIREN and SIREN_V2.
 */
object NonSirenFilter : (Entity) -> Boolean {
    override fun invoke(sensor: Entity): Boolean {
        // The cast throws ClassCastException for any Entity that is not a Sensor.
        sensor as Sensor
        return sensor.deviceType != DeviceType.Siren && sensor.deviceType != DeviceType.SirenV2
    }

}
