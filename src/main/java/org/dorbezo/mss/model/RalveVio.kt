/*
 * Data model for one device's configuration and status, read from and written to JSON through
 * Gson, with one serialized key per property and every property nullable except index. Derived
 * properties turn the raw type and readings into a DeviceType and status flags via
 * DeviceStatusEvaluator. buildName gives a display label that falls back to a localized default
 * when no name is set.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.DeviceType
import app.status.DeviceStatusEvaluator
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

data class RalveVio(
    @SerializedName("index")
    override val index: Int,
    @SerializedName("serial")
    override var serial: Long? = null,
    @SerializedName("type")
    override var type: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("tamper")
    var tamper: Int? = null,
    @SerializedName("tamperDisabled")
    var tamperDisabled: Int? = null,
    @SerializedName("batteryCapacity")
    var batteryCapacity: Int? = null,
    @SerializedName("batteryState")
    var batteryState: Int? = null,
    @SerializedName("power")
    var power: Int? = null,
    @SerializedName("signal")
    override var signal: Int? = null,
    @SerializedName("version")
    override var version: String? = null,
    @SerializedName("operationMode")
    override var operationMode: Int? = null,
    @SerializedName("signalRoute")
    var signalRoute: Int? = null,
    @SerializedName("standbyFrequency")
    var standbyFrequency: Int? = null,
    @SerializedName("zonesResistance")
    var zonesResistance: Int? = null,
    @SerializedName("zones")
    var zones: List<Zone>? = null,
    @SerializedName("powerDeliveryMode")
    var powerDeliveryMode: Int? = null,
    @SerializedName("ledOutput")
    var ledOutput: Output? = null,
    @SerializedName("swaOutput")
    var swaOutput: Output? = null,
    @SerializedName("relayOutput")
    var relayOutput: Output? = null,
    @SerializedName("inputsBehaviour")
    var inputsBehaviour: Int? = null,
    @SerializedName("linkAlarmDisabled")
    var linkAlarmDisabled: Int? = null,
    @SerializedName("kickReaction")
    var kickReaction: Int? = null,
    @SerializedName("kickSensitivity")
    var kickSensitivity: Int? = null,
    @SerializedName("inclineAngleThreshold")
    var inclineAngleThreshold: Int? = null,
    @SerializedName("inclineAngleCheckTime")
    var inclineAngleCheckTime: Int? = null,
    @SerializedName("zonesUsageMap")
    var zonesUsageMap: ZonesUsageMap? = null,
    @SerializedName("indicationType")
    var indicationType: Int? = null,
    @SerializedName("temperature")
    var temperature: Int? = null
) : DeviceEntity, NamedEntity, TestableEntity, SignalEntity, Updatable {

    // Scans every DeviceType entry for one whose value equals type; when none matches, the result
    // is DeviceType.Unknown.
    val deviceType: DeviceType
        get() = DeviceType.values().firstOrNull { type == it.value } ?: DeviceType.Unknown
    // Whitespace-only names count as missing, the same test buildName uses to choose the default
    // label.
    override val hasName: Boolean
        get() = !name.isNullOrBlank()
    // The result comes from DeviceStatusEvaluator applied to standbyFrequency, so a null reading
    // is left to the evaluator to decide.
    val isHighPowerConsumption: Boolean
        get() = DeviceStatusEvaluator.isNonZero(standbyFrequency)
    val isSignalDisappeared: Boolean
        get() = DeviceStatusEvaluator.isSignalFault(signal)
    // Works through deviceType, so an unmatched or null type resolves to Unknown and gives false.
    val isSpecialWdc: Boolean
        get() = deviceType == DeviceType.WdcUni || deviceType == DeviceType.WdcPlus

    fun isGroupBelongsToRalveVio(groupIndex: Int): Boolean {
        // True when any zone's groupIndex equals groupIndex; a null or empty zones list gives
        // false.
        return zones?.any { x -> x.groupIndex == groupIndex } ?: false
    }

    override fun buildName(context: Context): String {
        return if (name.isNullOrBlank()) {
            // For index 3 with no usable name, this gives the localized string followed by " 3".
            context.getString(R.string.base_entity_zone_extender) + " " + index
        } else {
            name.toString()
        }
    }

    // An operation mode of -1 marks a device that is being updated
    override val isBeingUpdated: Boolean get() = operationMode == -1
}
