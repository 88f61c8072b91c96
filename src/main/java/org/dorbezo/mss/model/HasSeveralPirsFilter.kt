/*
 * Keeps a Sensor only when SensorRegistry reports several PIRs in its group.
 */
package org.dorbezo.mss.model

import app.extender.SensorRegistry

object HasSeveralPirsFilter : (Entity)-> Boolean {
    override fun invoke(sensor: Entity): Boolean {
        sensor as Sensor
        return SensorRegistry.hasSeveralPirsInGroup(sensor)
    }
}
