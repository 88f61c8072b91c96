/*
 * Repeater device record filled by Gson from JSON, with mutable nullable fields plus derived
 * read-only properties. It implements the shared device, naming, testing, signal and update
 * interfaces, so common code can read its index, serial, type, signal and version through them.
 * Derived properties turn raw integer codes into enums, falling back to a default when no code
 * matches. Power and signal checks are delegated to DeviceStatusEvaluator.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.DeviceType
import app.status.DeviceStatusEvaluator
import arm.confirm.ArmConfirmation
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

data class Repeater(
    @SerializedName("index")
    override val index: Int,

    @SerializedName("serial")
    override var serial: Long? = null,

    @SerializedName("type")
    override var type: Int? = null,

    @SerializedName("operationMode")
    override var operationMode: Int? = null,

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

    @SerializedName("indicationType")
    var indicationType: Int? = null,

    @SerializedName("standbyFrequency")
    var standbyFrequency: Int? = null,

    @SerializedName("signalRoute")
    var signalRoute: Int? = null

) : DeviceEntity, NamedEntity, TestableEntity, SignalEntity, Updatable {

    override val hasName: Boolean
        get() = !name.isNullOrBlank()

    override fun buildName(context: Context): String {
        // A null or blank name falls back to the localized repeater label followed by the index,
        // so index 3 gives the label plus " 3".
        return name
            .takeIf { !it.isNullOrBlank() }
            ?: "${context.getString(R.string.base_entity_repeater)} $index"
    }

    // An operation mode of -1 marks a device that is being updated
    override val isBeingUpdated: Boolean get() {
        return operationMode == -1
    }

    val deviceType: DeviceType get() {
        // A null type or an unmatched type code yields DeviceType.Unknown instead of throwing.
        return DeviceType.values().firstOrNull { type == it.value } ?: DeviceType.Unknown

    }

    /**
     * Any standby frequency that DeviceStatusEvaluator treats as non-zero counts as high power
     * consumption.
     */
    val isHighPowerConsumption: Boolean get() {
        return DeviceStatusEvaluator.isNonZero(standbyFrequency)
    }

    val isSignalDisappeared: Boolean get() {
        return DeviceStatusEvaluator.isSignalFault(signal)
    }

    fun getTrackTamperState(): ArmConfirmation {
        // A tamperDisabled code that matches no ArmConfirmation value, including null, defaults to
        // Enabled.
        return ArmConfirmation.values().firstOrNull { tamperDisabled == it.value }
            ?: ArmConfirmation.Enabled
    }
}
