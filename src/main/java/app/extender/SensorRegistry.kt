/*
 * Keeps the cache of sensors fed by SubscriptionRegistry.sensors and removedSensors, and adds a
 * PIR count check and a field-by-field merge for updates. A sensor update carries only some
 * fields, and update copies each non-null one onto the cached object, so a partial message never
 * wipes stored values. hasSeveralPirsInGroup reads the same cached map, so it reflects whatever
 * merges have been applied so far.
 */
package app.extender

import app.auth.DeviceType
import app.cache.EntityCache
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.Sensor

object SensorRegistry : EntityCache<Sensor>(SubscriptionRegistry.sensors, SubscriptionRegistry.removedSensors) {

    /**
     * Returns true when at least two cached sensors share the given sensor's group and have a PIR
     * device type. The sensor itself is counted if it is cached: for group 2 holding a PirCam and
     * a PirSimple the filter yields 2 and the result is true, while a lone PIR yields 1 and false.
     */
    fun hasSeveralPirsInGroup(sensor: Sensor): Boolean {
        // Only these seven types count as PIRs; sensors of any other DeviceType are ignored by the
        // check.
        val pirTypes = listOf(
            DeviceType.PirOutdoor, DeviceType.PirOutdoorV2, DeviceType.PirCombi,
            DeviceType.PirCombiV2, DeviceType.PirSimple, DeviceType.PirV2, DeviceType.PirCam
        )
        val pirs = entities.filter {
            // groupIndex is compared with ==, so a sensor without a group matches every other
            // cached sensor whose groupIndex is also null.
            it.value.groupIndex == sensor.groupIndex && it.value.deviceType in pirTypes
        }
        return pirs.size > 1
    }

    /**
     * Merges a partial sensor into the cached one at index. Each non-null field overwrites the
     * stored value and each null field leaves it alone, so a field can't be cleared to null this
     * way. If no sensor is cached at index, the update is dropped.
     */
    override fun update(index: Int, value: Sensor) {
        // The cached object is changed in place rather than replaced, so any code holding a
        // reference to it sees the new values.
        entities[index]?.also { it ->
            value.serial?.let { e -> it.serial = e }
            value.state?.let { e -> it.state = e }
            value.type?.let { e -> it.type = e }
            value.name?.let { e -> it.name = e }
            value.tamper?.let { e -> it.tamper = e }
            value.tamperDisabled?.let { e -> it.tamperDisabled = e }
            value.linkAlarmDisabled?.let { e -> it.linkAlarmDisabled = e }
            value.signal?.let { e -> it.signal = e }
            value.version?.let { e -> it.version = e }
            value.groupIndex?.let { e -> it.groupIndex = e }
            value.securityType?.let { e -> it.securityType = e }
            value.antiMasking?.let { e -> it.antiMasking = e }
            value.powerDeliveryMode?.let { e -> it.powerDeliveryMode = e }
            value.alarmIfTemperatureHigher?.let { e -> it.alarmIfTemperatureHigher = e }
            value.alarmIfTemperatureLower?.let { e -> it.alarmIfTemperatureLower = e }
            value.securityTypeSecondary?.let { e -> it.securityTypeSecondary = e }
            value.fastReaction?.let { e -> it.fastReaction = e }
            value.sensitivity?.let { e -> it.sensitivity = e }
            value.temperature?.let { e -> it.temperature = e }
            value.indicationType?.let { e -> it.indicationType = e }
            value.sirenAlarmSoundDuration?.let { e -> it.sirenAlarmSoundDuration = e }
            value.sirenLoudness?.let { e -> it.sirenLoudness = e }
            value.sirenArmConfirmation?.let { e -> it.sirenArmConfirmation = e }

            value.operationMode?.let { e -> it.operationMode = e }
            value.herconEnabled?.let { e -> it.herconEnabled = e }
            value.kickSensorEnabled?.let { e -> it.kickSensorEnabled = e }
            value.kickSensitivity?.let { e -> it.kickSensitivity = e }
            value.inclineDigress?.let { e -> it.inclineDigress = e }
            value.inclineEnabled?.let { e -> it.inclineEnabled = e }
            value.inclineSpeed?.let { e -> it.inclineSpeed = e }

            value.batteryCapacity?.let { e -> it.batteryCapacity = e }
            value.batteryState?.let { e -> it.batteryState = e }
            value.sirenReactionGroups?.let { e -> it.sirenReactionGroups = e }
            value.power?.let { e -> it.power = e }
            value.standbyFrequency?.let { e -> it.standbyFrequency = e }
            value.signalRoute?.let { e -> it.signalRoute = e }
            value.forceArmStrategy?.let { e -> it.forceArmStrategy = e }
            value.violationStrategy?.let { e -> it.violationStrategy = e }
            value.sensingMode?.let { e -> it.sensingMode = e }
            value.bypassRequestMode?.let { e -> it.bypassRequestMode = e }
            value.cameraPhotoSize?.let { e -> it.cameraPhotoSize = e }
            value.cameraPhotoSeries?.let { e -> it.cameraPhotoSeries = e }
            value.cameraPhotoQuality?.let { e -> it.cameraPhotoQuality = e }
            value.violationCheckTime?.let { e -> it.violationCheckTime = e }
            value.violationImpulseCount?.let { e -> it.violationImpulseCount = e }
            value.calibrationState?.let { e -> it.calibrationState = e }
            value.powerLossEventsDisabled?.let { e -> it.powerLossEventsDisabled = e }
            value.armDisarmInputMode?.let { e -> it.armDisarmInputMode = e }
            value.valveOutputIndex?.let { e -> it.valveOutputIndex = e }
            value.valveState?.let { e -> it.valveState = e }
        }
    }
}
