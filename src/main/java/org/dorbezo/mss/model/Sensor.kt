/*
 * Models one sensor accessory, with its raw settings read from JSON through Gson's SerializedName
 * keys and its status codes turned into enums and booleans on read. Most fields are nullable codes
 * that default to null. Enum-backed properties scan an enum's values on every access and match
 * them against the stored code, and sensorType, isSiren, isPirCombi and isTriggerTestAllowed all
 * build on deviceType. Flag and signal checks are handed to DeviceStatusEvaluator, and equals and
 * hashCode are hand-written over one shared set of fields.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.AccessoryType
import app.auth.DeviceType
import app.status.DeviceStatusEvaluator
import app.status.SecurityType
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

/**
 * Only index is required; every other property defaults to null, so a Sensor built from an index
 * alone is valid and each derived property below must handle null inputs.
 */
data class Sensor(
    @SerializedName(value = "index")
    override val index: Int,

    @SerializedName(value = "serial")
    override var serial: Long? = null,

    @SerializedName(value = "type")
    override var type: Int? = null,

    @SerializedName(value = "name")
    var name: String? = null,

    @SerializedName(value = "state")
    var state: Int? = null,

    @SerializedName(value = "tamper")
    var tamper: Int? = null,

    @SerializedName(value = "tamperDisabled")
    var tamperDisabled: Int? = null,

    @SerializedName(value = "signal")
    override var signal: Int? = null,

    @SerializedName(value = "version")
    override var version: String? = null,

    @SerializedName(value = "groupIndex")
    var groupIndex: Int? = null,

    @SerializedName(value = "securityType")
    var securityType: Int? = null,

    @SerializedName(value = "antiMasking")
    var antiMasking: Int? = null,

    @SerializedName(value = "securityTypeSecondary")
    var securityTypeSecondary: Int? = null,

    @SerializedName(value = "fastReaction")
    var fastReaction: Int? = null,

    @SerializedName(value = "sensitivity")
    var sensitivity: Int? = null,

    @SerializedName(value = "temperature")
    var temperature: Int? = null,

    @SerializedName(value = "indicationType")
    var indicationType: Int? = null,

    @SerializedName(value = "sirenAlarmSoundDuration")
    var sirenAlarmSoundDuration: Int? = null,

    @SerializedName(value = "sirenLoudness")
    var sirenLoudness: Int? = null,

    @SerializedName(value = "sirenArmConfirmation")
    var sirenArmConfirmation: Int? = null,

    @SerializedName(value = "operationMode")
    override var operationMode: Int? = null,

    @SerializedName(value = "herconEnabled")
    var herconEnabled: Int? = null,

    @SerializedName(value = "kickSensorEnabled")
    var kickSensorEnabled: Int? = null,

    @SerializedName(value = "kickSensitivity")
    var kickSensitivity: Int? = null,

    @SerializedName(value = "inclineEnabled")
    var inclineEnabled: Int? = null,

    @SerializedName(value = "inclineDigress")
    var inclineDigress: Int? = null,

    @SerializedName(value = "inclineSpeed")
    var inclineSpeed: Int? = null,

    @SerializedName(value = "batteryCapacity")
    var batteryCapacity: Int? = null,

    @SerializedName(value = "batteryState")
    var batteryState: Int? = null,

    @SerializedName(value = "sirenReactionGroups")
    var sirenReactionGroups: Array<Int?>? = null,

    @SerializedName(value = "power")
    var power: Int? = null,

    @SerializedName(value = "standbyFrequency")
    var standbyFrequency: Int? = null,

    @SerializedName(value = "signalRoute")
    var signalRoute: Int? = null,

    @SerializedName(value = "forceArmStrategy")
    var forceArmStrategy: Int? = null,

    @SerializedName(value = "violationStrategy")
    var violationStrategy: Int? = null,

    @SerializedName(value = "sensingMode")
    var sensingMode: Int? = null,

    @SerializedName(value = "bypassRequestMode")
    var bypassRequestMode: Int? = null,

    @SerializedName(value = "linkAlarmDisabled")
    var linkAlarmDisabled: Int? = null,

    @SerializedName(value = "powerDeliveryMode")
    var powerDeliveryMode: Int? = null,

    @SerializedName(value = "alarmIfTemperatureHigher")
    var alarmIfTemperatureHigher: Int? = null,

    @SerializedName(value = "alarmIfTemperatureLower")
    var alarmIfTemperatureLower: Int? = null,

    @SerializedName(value = "cameraPhotoSize")
    var cameraPhotoSize: Int? = null,

    @SerializedName(value = "cameraPhotoQuality")
    var cameraPhotoQuality: Int? = null,

    @SerializedName(value = "cameraPhotoSeries")
    var cameraPhotoSeries: Int? = null,

    @SerializedName(value = "violationImpulseCount")
    var violationImpulseCount: Int? = null,

    @SerializedName(value = "violationCheckTime")
    var violationCheckTime: Int? = null,

    @SerializedName(value = "calibrationState")
    override var calibrationState: Int? = null,

    @SerializedName(value = "powerLossEventsDisabled")
    var powerLossEventsDisabled: Int? = null,

    @SerializedName(value = "armDisarmInputMode")
    var armDisarmInputMode: Int? = null,

    @SerializedName(value = "valveOutputIndex")
    var valveOutputIndex: Int? = null,

    @SerializedName(value = "valveState")
    var valveState: String? = null
) : DeviceEntity,
    NamedEntity,
    TestableEntity,
    SignalEntity,
    Updatable,
    CalibrationEntity {


    // A null or empty name falls back to the localized sensor label followed by a space and the
    // index, e.g. index 3 gives the label plus " 3"; a name of only spaces is returned as it is,
    // even though hasName reports false for it.
    override fun buildName(context: Context): String =
        if (name.isNullOrEmpty())
            context.getString(R.string.base_entity_sensor) + " $index"
        else
            name!!

    // Allowed for the PIR family, including PirCam, and the three siren types; magnet, valve and
    // unknown types return false.
    val isTriggerTestAllowed: Boolean
        get() = when (deviceType) {
            DeviceType.PirSimple, DeviceType.PirCombi, DeviceType.PirCombiV2, DeviceType.PirV2, DeviceType.PirOutdoor, DeviceType.PirOutdoorV2,
            DeviceType.PirCam, DeviceType.Siren, DeviceType.SirenV2, DeviceType.SirenOutdoor -> true
            else -> false
        }

    // Scans DeviceType.values() on each access and returns the first entry whose value equals
    // type; a null type or a code with no match yields DeviceType.Unknown rather than null.
    val deviceType: DeviceType
        get() {

            DeviceType.values().forEach {
                if (type != null && it.value == type)
                    return it
            }
            return DeviceType.Unknown
        }

    // Same scan as deviceType, but a null or unmatched securityType gives null instead of a
    // default entry.
    val primaryLocationMode: SecurityType?
        get() {
            SecurityType.values().forEach {
                if (securityType != null && it.value == securityType)
                    return it
            }
            return null
        }

    // Matches linkAlarmDisabled against DisableLinkAlarm values; null or unmatched codes give
    // null.
    val disableLinkAlarmState: DisableLinkAlarm?
        get() {
            DisableLinkAlarm.values().forEach {
                if (linkAlarmDisabled != null && it.value == linkAlarmDisabled)
                    return it
            }
            return null
        }

    // Tri-state: null unless both bounds are present; otherwise true only when neither bound is
    // -128, e.g. higher 40 with lower -128 gives false.
    val isTemperatureAlarmEnabledNullable: Boolean?
        get() {

            if (alarmIfTemperatureHigher != null && alarmIfTemperatureLower != null)
                return alarmIfTemperatureHigher != -128 && alarmIfTemperatureLower != -128
            return null
        }

    // Only an exact 0 counts as monitored; both null and any other code give false.
    val isExternalPowerMonitored: Boolean
        get() = powerLossEventsDisabled == 0

    // Compares the string valveState to each ValveState value; when no entry's value equals it,
    // the result is Malfunction, never null.
    val valveStateEnum: ValveState
        get() {
            ValveState.values().forEach {
                if (it.value == valveState)
                    return it
            }
            return ValveState.Malfunction
        }

    // Only strategy code 1 enables forced arming; null or any other code gives false.
    val isForcedArmEnabled: Boolean
        get() = forceArmStrategy == 1

    override val hasName: Boolean get() {
        return !name.isNullOrBlank()
    }

    // True only for operationMode -1; a null mode reads as not updating.
    override val isBeingUpdated: Boolean get() = operationMode == -1

    // Passes the possibly-null state code to DeviceStatusEvaluator.isEmptyFlag, which decides the
    // result.
    val isBypassed: Boolean
        get() = DeviceStatusEvaluator.isEmptyFlag(state)

    val isHighPowerConsumption: Boolean
        get() {
            // Passes the possibly-null standbyFrequency to DeviceStatusEvaluator.isNonZero.
            return DeviceStatusEvaluator.isNonZero(standbyFrequency)
        }

    val isSiren: Boolean
    get() {
        // Derived through sensorType, so only Siren, SirenV2 and SirenOutdoor device types return
        // true.
        return this.sensorType == AccessoryType.Siren
    }

    val sensorType: AccessoryType
        get() {
            // Groups device types into accessory kinds: PirCam counts as Movement, the four WDC
            // types as Magnet, and anything unlisted, including Unknown, maps to
            // AccessoryType.Unknown.
            return when (this.deviceType) {
                DeviceType.PirSimple, DeviceType.PirCombi, DeviceType.PirCombiV2, DeviceType.PirV2, DeviceType.PirOutdoor, DeviceType.PirOutdoorV2, DeviceType.PirCam -> AccessoryType.Movement
                DeviceType.WdcLong, DeviceType.WdcLongV2, DeviceType.WdcMini, DeviceType.Wdc -> AccessoryType.Magnet
                DeviceType.Siren, DeviceType.SirenV2, DeviceType.SirenOutdoor -> AccessoryType.Siren
                DeviceType.Valve -> AccessoryType.Valve
                else -> AccessoryType.Unknown
            }
        }

    // Calls the deviceType getter twice, each time repeating the enum scan.
    val isPirCombi: Boolean get() = this.deviceType == DeviceType.PirCombiV2 || this.deviceType == DeviceType.PirCombi

    val isFakeGroupIndex: Boolean
        get() = groupIndex != null && (groupIndex == fakeGroupIndex)

    val isSirenAllGroupsAllowed : Boolean get() {
        // True when the array holds a -1 entry; a null array gives false.
        return sirenReactionGroups != null && sirenReactionGroups!!.contains(-1)
    }

    val isPirCamCanNotTakePhoto: Boolean
        get() {
            // Applies only to PirCam; true when signal is at most -90 or batteryCapacity is below
            // 15, e.g. signal -90 gives true while battery 15 alone gives false. A null value
            // never triggers its condition.
            return deviceType == DeviceType.PirCam && ((signal != null && signal!! <= -90) || (batteryCapacity != null && batteryCapacity!! < 15))
        }

    // Only a subset of the fields takes part; sirenReactionGroups is compared by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact Java classes rejects any object that is not a Sensor, including null.
        if (Sensor::class.java != other?.javaClass) return false

        other as Sensor

        if (index != other.index) return false
        if (serial != other.serial) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (state != other.state) return false
        if (tamper != other.tamper) return false
        if (signal != other.signal) return false
        if (version != other.version) return false
        if (groupIndex != other.groupIndex) return false
        if (securityType != other.securityType) return false
        if (fastReaction != other.fastReaction) return false
        if (sensitivity != other.sensitivity) return false
        if (temperature != other.temperature) return false
        if (indicationType != other.indicationType) return false
        if (sirenAlarmSoundDuration != other.sirenAlarmSoundDuration) return false
        if (sirenLoudness != other.sirenLoudness) return false
        if (sirenArmConfirmation != other.sirenArmConfirmation) return false
        if (operationMode != other.operationMode) return false
        if (herconEnabled != other.herconEnabled) return false
        if (kickSensorEnabled != other.kickSensorEnabled) return false
        if (kickSensitivity != other.kickSensitivity) return false
        if (inclineEnabled != other.inclineEnabled) return false
        if (inclineDigress != other.inclineDigress) return false
        if (inclineSpeed != other.inclineSpeed) return false
        if (batteryCapacity != other.batteryCapacity) return false
        // Arrays use contentEquals, so two distinct arrays holding the same entries are equal;
        // both null counts as equal, and exactly one null as unequal.
        if (sirenReactionGroups != null) {
            if (other.sirenReactionGroups == null) return false
            if (!sirenReactionGroups.contentEquals(other.sirenReactionGroups)) return false
        } else if (other.sirenReactionGroups != null) return false

        return true
    }

    // Uses the same fields as equals.
    override fun hashCode(): Int {
        // Starts from index and folds each field in with multiplier 31; a null Int adds 0, so null
        // and 0 hash alike while equals still tells them apart.
        var result = index
        result = 31 * result + (serial?.hashCode() ?: 0)
        result = 31 * result + (type ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (state ?: 0)
        result = 31 * result + (tamper ?: 0)
        result = 31 * result + (signal ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (groupIndex ?: 0)
        result = 31 * result + (securityType ?: 0)
        result = 31 * result + (fastReaction ?: 0)
        result = 31 * result + (sensitivity ?: 0)
        result = 31 * result + (temperature ?: 0)
        result = 31 * result + (indicationType ?: 0)
        result = 31 * result + (sirenAlarmSoundDuration ?: 0)
        result = 31 * result + (sirenLoudness ?: 0)
        result = 31 * result + (sirenArmConfirmation ?: 0)
        result = 31 * result + (operationMode ?: 0)
        result = 31 * result + (herconEnabled ?: 0)
        result = 31 * result + (kickSensorEnabled ?: 0)
        result = 31 * result + (kickSensitivity ?: 0)
        result = 31 * result + (inclineEnabled ?: 0)
        result = 31 * result + (inclineDigress ?: 0)
        result = 31 * result + (inclineSpeed ?: 0)
        result = 31 * result + (batteryCapacity ?: 0)
        // contentHashCode keeps the hash consistent with the contentEquals check in equals.
        result = 31 * result + (sirenReactionGroups?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Group index value that isFakeGroupIndex compares against.
         */
        const val fakeGroupIndex = 127
        const val fakeGroupIndex2 = 126
    }

    val isSignalDisappeared: Boolean
        get() {
            // Hands the possibly-null signal to DeviceStatusEvaluator.isSignalFault, which alone
            // decides whether the signal counts as lost.
            return DeviceStatusEvaluator.isSignalFault(signal)
        }

}
