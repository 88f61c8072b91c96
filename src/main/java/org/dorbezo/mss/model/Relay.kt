/*
 * Holds one relay's settings and readings, filled by Gson through the serialized names, and
 * derives display and status values from them. Every derived property reads the mutable fields on
 * each access, so it reflects whatever was last assigned. DeviceStatusEvaluator decides what the
 * signal and state codes mean. Display naming falls back to a localized label plus the index.
 */
package org.dorbezo.mss.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import app.auth.DeviceType
import org.dorbezo.mss.R
import app.status.DeviceStatusEvaluator
import org.apache.commons.lang3.StringUtils

data class Relay(

    @SerializedName(value = "index")
    override val index: Int,

    @SerializedName(value = "serial")
    override var serial: Long? = null,

    @SerializedName(value = "type")
    override var type: Int? = null,

    @SerializedName(value = "name")
    var name: String? = null,

    @SerializedName(value = "power")
    var power: Int? = null,

    @SerializedName(value = "signal")
    override var signal: Int? = null,

    @SerializedName(value = "version")
    override var version: String? = null,

    @SerializedName(value = "operationMode")
    override var operationMode: Int? = null,

    @SerializedName(value = "state")
    var state: Int? = null,

    @SerializedName(value = "reaction")
    var reaction: Int? = null,

    @SerializedName(value = "time")
    var time: Int? = null,

    @SerializedName(value = "indicationType")
    var indicationType: Int? = null,

    @SerializedName(value = "groupsAllowed")
    var groupsAllowed: List<Int?>? = null,

    @SerializedName(value = "signalRoute")
    var signalRoute: Int? = null,

    @SerializedName(value = "standbyFrequency")
    var standbyFrequency: Int? = null,

    @SerializedName(value = "inversion")
    var inversion: Int? = null,

    @SerializedName(value = "zonesAllowed")
    var zonesAllowed: List<Int>? = null,

    @SerializedName(value = "outputIndex")
    var outputIndex: Int? = null,

    @SerializedName(value = "currentPower")
    var currentPower: Int? = null,

    @SerializedName(value = "currentVoltage")
    var currentVoltage: Int? = null,

    @SerializedName(value = "energyConsumption")
    var energyConsumption: Int? = null


): DeviceEntity, NamedEntity, TestableEntity, SignalEntity, Updatable {

    override val isBeingUpdated: Boolean get() {
        // An operationMode of -1 marks an update in progress. A null mode counts as not updating.
        return operationMode != null && operationMode == -1
    }

    override fun buildName(context: Context): String {
        // The local copy of the mutable property lets the null check smart-cast it for the calls
        // below.
        val name = name
        return if (name != null && !StringUtils.isBlank(name)) {
            name.toString()
        } else {
            // A null or blank name, such as "  ", falls back to the localized relay label. For
            // index 3, that gives the label followed by " 3".
            context.getString(R.string.base_entity_relay) + " " + index
        }
    }

    override val hasName: Boolean
        get() {
            val name = name
            // This is true exactly when buildName returns the stored name rather than the fallback
            // label.
            return !(name == null || StringUtils.isBlank(name))
        }

    val isSignalDisappeared: Boolean get() {
        return DeviceStatusEvaluator.isSignalFault(signal)
    }

    val deviceType: DeviceType get() {
        // A null type, or a value that matches no DeviceType, yields Unknown.
        return DeviceType.values().firstOrNull { type != null && it.value == type } ?: DeviceType.Unknown
    }

    val relayState: RelayState
        get() = if (DeviceStatusEvaluator.isCloseFlag(state))
            RelayState.Closed
        else
            RelayState.Open

    val isClosed: Boolean
        get() = DeviceStatusEvaluator.isCloseFlag(state)

    val isRelayAllGroupsAllowed: Boolean
        get() {
            // A -1 entry in groupsAllowed means all groups. A null list, or one with only null or
            // other entries, gives false.
            var result = false
            if (groupsAllowed != null)
                for (i in groupsAllowed!!) {
                    if (i != null && i == -1) {
                        result = true
                        break
                    }
                }
            return result
        }

    fun isGroupBelongsToRelay(index: Int): Boolean {
        var result = false
        if (groupsAllowed != null)
            for (i in groupsAllowed!!) {
                // Only an exact match counts, so a -1 entry matches only index -1. The all-groups
                // case is answered by isRelayAllGroupsAllowed.
                if (i == index) {
                    result = true
                    break
                }
            }
        return result
    }
}
