/*
 * Holds one reaction as Gson reads it: a trigger type code, a target index, a minute of the day
 * and weekly day codes. It turns these raw integers into enums and display text. triggerKind maps
 * the code to a TriggerType. getReactionTargetLocalizedName uses that kind to decide whether the
 * target index is matched against a group, a sensor valve output or a relay output. weekDays keeps
 * only the WeekDay entries whose codes appear in triggerWeekly.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.extender.EntityLabs
import com.google.gson.annotations.SerializedName
import java.text.DateFormatSymbols
import org.dorbezo.mss.R

data class Reaction(
    @SerializedName("index")
    override val index: Int,

    @SerializedName("triggerType")
    var triggerType: Int?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("triggerTargetIndex")
    var triggerTargetIndex: Int?,

    @SerializedName("triggerAtMinuteOfTheDay")
    var triggerAtMinuteOfTheDay: Int?,

    @SerializedName("triggerWeekly")
    var triggerWeekly: Array<Int>?
) : Entity {
    /**
     * Codes run from 1 to 7. Arm, Disarm and ArmStay take their labels from the base mode state
     * strings, not from the reaction template strings.
     */
    enum class TriggerType(val value: Int, val nameRes: Int) {
        OutputOn(1, R.string.feature_reaction_template_trigger_type_output_on),
        OutputOff(2, R.string.feature_reaction_template_trigger_type_output_off),
        Arm(3, R.string.feature_quarizo_base_mode_states_arm_away),
        Disarm(4, R.string.feature_quarizo_base_mode_states_disarm),
        ArmStay(5, R.string.feature_quarizo_base_mode_states_arm_stay),
        ValveOpen(6, R.string.feature_reaction_template_trigger_type_valve_open),
        ValveClose(7, R.string.feature_reaction_template_trigger_type_valve_close);

        fun getLocalizedName(context: Context): String {
            return context.getString(nameRes)
        }
    }

    /**
     * Codes start with Monday as 1. getShortName shifts them to the Sunday-first indexing.
     */
    enum class WeekDay(val value: Int) {
        Monday(1),
        Tuesday(2),
        Wednesday(3),
        Thursday(4),
        Friday(5),
        Saturday(6),
        Sunday(7);

        fun getShortName(): String {
            // DateFormatSymbols indexes weekdays from Sunday = 1
            var dayInt = value + 1
            // Monday 1 becomes index 2. Sunday 7 becomes 8, which is past the last index, so it
            // wraps to 1.
            if (dayInt > 7)
                dayInt = 1

            // Names come from the default locale. Index 0 of shortWeekdays is an empty entry, and
            // the shift above never reaches it.
            val weekday = DateFormatSymbols().shortWeekdays[dayInt]
            return weekday
        }
    }

    fun buildName(context: Context): String {
        // A null, empty or whitespace-only name falls back to the localized reaction label and the
        // index, so index 3 gives that label followed by " 3".
        return if (name.isNullOrBlank())
            "${context.getString(R.string.base_entity_reaction)} $index"
        else
            name.toString()
    }

    fun getReactionTargetLocalizedName(context: Context): String {
        // A null triggerKind, from a missing or unknown code, reaches the else branch and is
        // looked up as a relay.
        return when (triggerKind) {
            TriggerType.Arm,
            TriggerType.Disarm,
            TriggerType.ArmStay -> {
                val targetGroup =
                    EntityLabs.groups.firstOrNull { it.index == triggerTargetIndex }
                // Gives an empty string when no group index matches, which includes a null
                // triggerTargetIndex.
                return targetGroup?.buildGroupName(context) ?: ""
            }
            TriggerType.ValveClose,
            TriggerType.ValveOpen -> {
                val targetSensor =
                    EntityLabs.getSensors().firstOrNull { it.valveOutputIndex == triggerTargetIndex }
                return targetSensor?.buildName(context) ?: ""
            }
            else -> {
                val targetRelay =
                    EntityLabs.getRelays().firstOrNull { it.outputIndex == triggerTargetIndex }
                return targetRelay?.buildName(context) ?: ""
            }
        }
    }

    val triggerKind: TriggerType?
        get() = TriggerType.values().firstOrNull { it.value == triggerType }

    /**
     * These are the same three kinds that getReactionTargetLocalizedName resolves against groups.
     */
    val isArmReaction: Boolean get() {
        val kind = triggerKind
        return kind == TriggerType.Arm || kind == TriggerType.Disarm || kind == TriggerType.ArmStay
    }

    val weekDays: List<WeekDay> get() {
        // The result follows Monday-to-Sunday order whatever the order of triggerWeekly. Duplicate
        // codes collapse to one entry, and a null array gives an empty list.
        return WeekDay.values().filter { triggerWeekly?.contains(it.value) == true }
    }
}
