/*
 * Holds one keyboard device's state as Gson reads it, with every field except index nullable.
 * Derived members turn raw integer codes into enum values or status flags. The enum lookups fall
 * back to a default or to null when a code is missing or matches nothing. Group membership is read
 * from groupsAllowed, where -1 stands for all groups.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.DeviceType
import app.status.DeviceStatusEvaluator
import arm.confirm.ArmConfirmation
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

data class Keyboard(
    @SerializedName("index")
    override val index: Int,
    @SerializedName("operationMode")
    var operationMode: Int? = null,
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
    @SerializedName("signal")
    override var signal: Int? = null,
    @SerializedName("version")
    override var version: String? = null,
    @SerializedName("soundAlarmEnabled")
    var soundAlarmEnabled: Boolean? = null,
    @SerializedName("batteryCapacity")
    var batteryCapacity: Int? = null,
    @SerializedName("batteryState")
    var batteryState: Int? = null,
    @SerializedName("groupsAllowed")
    var groupsAllowed: List<Int>? = null,
    @SerializedName("customButtonAction")
    var customButtonAction: Int? = null,
    @SerializedName("standbyFrequency")
    var standbyFrequency: Int? = null,
    @SerializedName("signalRoute")
    var signalRoute: Int? = null,
    @SerializedName("longPressArmAllowed")
    var longPressArmAllowed: Int? = null
) : DeviceEntity, NamedEntity, SignalEntity, Updatable {

    /**
     * With no usable name, the result is the localized keyboard label plus the index, so index 3
     * gives that label followed by " 3".
     */
    override fun buildName(context: Context): String {
        return if (name.isNullOrBlank()) {
            "${context.getString(R.string.base_entity_keyboard)} $index"
        } else {
            // The blank check above already excludes null, so this assertion cannot throw.
            name!!
        }
    }

    /**
     * The values match the integers stored in customButtonAction.
     */
    enum class OptionActionButton(val value: Int) {
        None(0),
        Panic(1)
    }

    // region Device type check
    val deviceCode
        get() = DeviceType.values().firstOrNull { it.value == type }
            ?: DeviceType.Unknown

    /**
     * Only KeypadG4 counts, so a null or unmatched type maps to Unknown and gives false.
     */
    val isOnlyOneGroup: Boolean
        get() = deviceCode == DeviceType.KeypadG4
    // endregion

    // First allowed group index, or -1 when none is set
    val groupIndexBelong
        get() = groupsAllowed?.firstOrNull() ?: -1

    /**
     * A null group list yields false instead of throwing.
     */
    fun isGroupBelongsToKeyboard(groupIndex: Int) = groupsAllowed?.contains(groupIndex) == true

    /**
     * A -1 entry grants every group, whatever other indexes the list holds.
     */
    val isAllGroupsAllowed: Boolean get() = groupsAllowed?.contains(-1) == true

    /**
     * Returns null when longPressArmAllowed is null or matches no LongPressArm value, unlike the
     * tamper lookup below.
     */
    fun getLongPressArmState() = LongPressArm.values().firstOrNull {
        longPressArmAllowed?.let { mode ->
            it.value == mode
        } == true
    }

    /**
     * A null or unmatched tamperDisabled code defaults to Enabled.
     */
    fun getTrackTamperState() = ArmConfirmation.values().firstOrNull { it.value == tamperDisabled }
        ?: ArmConfirmation.Enabled

    /**
     * Returns null for a null or unknown customButtonAction.
     */
    fun getOptionButtonAction() = OptionActionButton.values().firstOrNull {
        customButtonAction?.let { mode ->
            it.value == mode
        } == true
    }

    // region Status check
    val isHighPowerConsumption: Boolean
        get() = DeviceStatusEvaluator.isNonZero(standbyFrequency)

    override val hasName: Boolean
        get() = !name.isNullOrBlank()

    /**
     * An operationMode of -1 marks a device in the middle of an update.
     */
    override val isBeingUpdated: Boolean
        get() = operationMode == -1

    val isSignalDisappeared: Boolean
        get() = DeviceStatusEvaluator.isSignalFault(signal)

    /**
     * A null customButtonAction gives false here, while getOptionButtonAction returns null for it.
     */
    val isNoCustomAction
        get() = customButtonAction == OptionActionButton.None.value
    // endregion
}
