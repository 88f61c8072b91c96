/*
 * Holds a device record deserialized by Gson and derives from its nullable fields and button list
 * the type, battery issue, single-group mode and panic mode. Each key getter looks up a button by
 * its index, and isPanicMode compares the actions those getters return. The two update builders
 * return slim copies holding only index, buttons and, for single mode, a group. Each builder finds
 * a button's raw action in QuariZoAction through actionValue and remaps it with
 * convertedQuariZoActionMultiToSingle or convertedQuariZoActionSingleToMulti.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

import app.auth.DeviceType

import app.status.DeviceStatusEvaluator

import org.dorbezo.mss.R

data class QuariZo(
    @SerializedName("index") override val index: Int,
    @SerializedName("groupIndex") var groupIndex: Int? = null,
    @SerializedName("userIndex") var userIndex: Int? = null,
    @SerializedName("serial") var serial: Long? = null,
    @SerializedName("version") var version: String? = null,
    @SerializedName("batteryState") var batteryState: Int? = null,
    @SerializedName("batteryCapacity") var batteryCapacity: Int? = null,
    @SerializedName("signalRoute") var signalRoute: Int? = null,
    @SerializedName("type") var type: Int? = null,
    @SerializedName("buttons") var buttons: List<Button>? = null
) : Entity {

    /**
     * Each key getter returns the field of the first button whose index equals the key number. A
     * null list, no matching button or a null field all give null.
     */
    val key1Action: Int?
        get() = buttons?.find { it.index == 1 }?.action

    val key2Action: Int?
        get() = buttons?.find { it.index == 2 }?.action

    val key3Action: Int?
        get() = buttons?.find { it.index == 3 }?.action

    val key4Action: Int?
        get() = buttons?.find { it.index == 4 }?.action

    val key1TargetIndex: Int?
        get() = buttons?.find { it.index == 1 }?.targetIndex

    val key3TargetIndex: Int?
        get() = buttons?.find { it.index == 3 }?.targetIndex

    /**
     * A null or unlisted type falls back to QuariZoStandard.
     */
    val quariZoType: QuariZoType
        get() = QuariZoType.values().find { it.value == type } ?: QuariZoType.QuariZoStandard

    /**
     * Reads the same raw type as quariZoType, but against DeviceType. When no entry's value equals
     * it, the result is Unknown.
     */
    val deviceCode: DeviceType
        get() = DeviceType.values().find { it.value == type } ?: DeviceType.Unknown

    // Single mode: a group is assigned and no button uses an "all groups" action.
    val isInSingleMode: Boolean
        get() = groupIndex != null && buttons?.any {
            // A null buttons list makes the any call null, and != true treats that as no
            // all-groups action. So a device with a group but no buttons still counts as single
            // mode.
            listOf(
                QuariZoAction.ArmAllGroupsUserAllowed.value,
                QuariZoAction.ArmStayAllGroupsUserAllowed.value,
                QuariZoAction.SilentPanicLongPressAllGroupsUserAllowed.value,
                QuariZoAction.MedicalLongPressAllGroupsUserAllowed.value,
                QuariZoAction.AudiblePanicLongPressAllGroupsUserAllowed.value,
                QuariZoAction.DisarmAllGroupsUserAllowed.value
            ).contains(it.action)
        } != true

    val isBatteryIssue: Boolean
        get() = DeviceStatusEvaluator.isBatteryLow(batteryState, batteryCapacity)

    /**
     * Keys 1 to 3 must share one action, and null counts as equal, so a device with no buttons and
     * a null type qualifies. QuariZo4B also needs key 4 to match, and QuariZoPanic always gives
     * false. Example: actions 3, 3, 3 on the standard type give true, but on QuariZo4B with key 4
     * set to 1 they give false.
     */
    val isPanicMode: Boolean
        get() = key1Action == key2Action && key2Action == key3Action &&
                (quariZoType == QuariZoType.QuariZoStandard ||
                        key3Action == key4Action && quariZoType == QuariZoType.QuariZo4B)

    /**
     * Only index, group and buttons are set, so every other field stays null in the update object.
     * Actions not listed in QuariZoAction pass through unchanged.
     */
    fun convertedToSingleStateForUpdate(groupIndex: Int): QuariZo {
        return QuariZo(
            index = index, groupIndex = groupIndex,
            buttons = buttons?.map {
                // The second actionValue call returns the same entry as the first, which was
                // non-null, so !! cannot throw.
                it.copy(action = if (actionValue(it.action) != null)
                    convertedQuariZoActionMultiToSingle(actionValue(it.action)!!).value
                else
                    it.action
                )
            }
        )
    }

    /**
     * Unlike the single-state builder, this leaves groupIndex null, so the update carries only
     * index and the remapped buttons.
     */
    fun convertedToMultiStateForUpdate(): QuariZo {
        return QuariZo(
            index = index,
            buttons = buttons?.map {
                it.copy(action = if (actionValue(it.action) != null)
                    convertedQuariZoActionSingleToMulti(actionValue(it.action)!!).value
                else
                    it.action
                )
            }
        )
    }

    /**
     * Scans the enum in order. A null value matches nothing, and an unlisted number such as 4 also
     * returns null.
     */
    private fun actionValue(value: Int?): QuariZoAction? {
        for (action in QuariZoAction.values()) {
            if (value != null && action.value == value)
                return action
        }
        return null
    }

    /**
     * The key getters match index against the key number. targetIndex is exposed only for keys 1
     * and 3.
     */
    data class Button(
        @SerializedName("index") var index: Int? = null,
        @SerializedName("action") var action: Int? = null,
        @SerializedName("targetIndex") var targetIndex: Int? = null
    )

    /**
     * value is the integer stored in Button.action, and description is a string resource. Arm,
     * ArmAway and ArmAllGroupsUserAllowed all share the arm-away string.
     */
    enum class QuariZoAction(val value: Int, val description: Int) {
        None(0, R.string.feature_quarizo_base_mode_states_none),
        Arm(1, R.string.feature_quarizo_base_mode_states_arm_away),
        Disarm(2, R.string.feature_quarizo_base_mode_states_disarm),
        SilentPanic(3, R.string.feature_quarizo_base_mode_states_silent_alarm_tap),
        OutputTrigger(6, R.string.feature_relay_quarizo_control_quarizo_title),
        ArmStay(10, R.string.feature_quarizo_base_mode_states_arm_stay),
        ArmAway(11, R.string.feature_quarizo_base_mode_states_arm_away),
        SilentLongPressPanic(12, R.string.feature_quarizo_base_mode_states_silent_alarm_lp),
        AudiblePanic(13, R.string.feature_quarizo_base_mode_states_audible_alarm_tap),
        AudiblePanicLongPress(14, R.string.feature_quarizo_base_mode_states_audible_alarm_lp),
        MedicalLongPress(15, R.string.feature_quarizo_base_mode_states_medical_alarm_lp),
        ArmAllGroupsUserAllowed(18, R.string.feature_quarizo_base_mode_states_arm_away),
        DisarmAllGroupsUserAllowed(19, R.string.feature_quarizo_base_mode_states_disarm),
        ArmStayAllGroupsUserAllowed(20, R.string.feature_quarizo_base_mode_states_arm_stay),
        SilentPanicLongPressAllGroupsUserAllowed(21, R.string.feature_quarizo_base_mode_states_silent_alarm_lp),
        AudiblePanicLongPressAllGroupsUserAllowed(22, R.string.feature_quarizo_base_mode_states_audible_alarm_lp),
        MedicalLongPressAllGroupsUserAllowed(23, R.string.feature_quarizo_base_mode_states_medical_alarm_lp)
    }

    /**
     * value is compared with the raw type field. QuariZoStandard and QuariZo4B share one string
     * resource.
     */
    enum class QuariZoType(val value: Int, val stringRes: Int) {
        QuariZoStandard(0xA4, R.string.feature_quarizo_slides_quarizo),
        QuariZoPanic(0xB0, R.string.feature_quarizo_slides_panic_button),
        QuariZo4B(0xB9, R.string.feature_quarizo_slides_quarizo)
    }
}
