/*
 * Extends Entity with a raw calibration state and resolves it to the DeviceStatus.CalibrationState
 * whose value matches, or null when none matches.
 */
package org.dorbezo.mss.model

import app.status.DeviceStatus

interface CalibrationEntity: Entity {

    // Calibration
    val calibrationState: Int?
    val calibrationStateEnum: DeviceStatus.CalibrationState?
        get() = DeviceStatus.CalibrationState.values().find { it.value == calibrationState }
}
