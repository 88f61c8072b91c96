/*
 * Turns one Keyboard's reported fields into the settings rows shown for it. getSettings emits each
 * row only when its source field is non-null. For groups, KeypadG4 devices get a check-box row and
 * every other device code gets a Special row that opens ChangeGroupDialog, so at most one group
 * row appears. The sound alarm row opens a DeviceRadioGroupDialog built from the two private
 * helpers, and the long-press and tamper rows are plain 0/1 radio choices.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.adding.ChangeGroupDialog
import app.events.EventTextBuilder
import app.extender.EntityLabs
import app.auth.DeviceType
import devices.dialogfragment.DeviceRadioGroupDialog
import devices.dialogfragment.DeviceRadioGroupDialog.DeviceRadioGroupDialogData as DialogData
import devices.dialogfragment.LayoutMode
import io.reactivex.rxjava3.functions.Predicate
import org.dorbezo.mss.R

/**
 * Builds the settings rows for a Keyboard. A field the device does not report gives a null entry,
 * which is left out; the other rows keep their fixed order.
 */
internal class KeyboardSettingsProvider : SettingsProvider<Keyboard>() {
    /**
     * Resource ids for the sound alarm dialog: a title, cancel and save buttons, two choice labels
     * and a hint, built anew on each call.
     */
    private fun getSoundAlarmDialogData(): DialogData = DialogData(
            titleRes = R.string.feature_sound_alarm_enabled_title,
            cancelButtonRes = R.string.base_button_cancel,
            actionButtonRes = R.string.base_button_save,
            button0Res = R.string.feature_sound_alarm_enabled_state_yes,
            button1Res = R.string.feature_arm_confirmation_state_no,
            hintRes = R.string.feature_info_settings_sound_alarm_enabled)

    /**
     * Matches two keyboards only when both index and soundAlarmEnabled agree, e.g. (index 2, true)
     * against (index 2, false) gives false.
     */
    private fun getSoundAlarmPredicate(): Predicate<Pair<Keyboard, Keyboard>> = Predicate {
        val isIndexEq = it.first.index == it.second.index
        val isStateEq = it.first.soundAlarmEnabled == it.second.soundAlarmEnabled
        return@Predicate (isIndexEq.and(isStateEq))
    }

    /**
     * Maps each group index in EntityLabs.groups to a label, so the check-box row can name every
     * group it offers.
     */
    private fun groupsWithNames(context: Context): HashMap<Int, SettingInfo> =
            kotlin.collections.HashMap<Int, SettingInfo>().apply {
                for (group in EntityLabs.groups) {
                    // A null or blank name falls back to a label generated from the index; if two
                    // groups share an index, the later one overwrites the earlier.
                    this[group.index] = SettingInfo(if (group.name.isNullOrBlank()) EventTextBuilder.getGroupLabel(context, group.index) else group.name!!)
                }
            }

    /**
     * The KeypadG4 row allows at most 4 checked groups, and its summary names a group only when
     * exactly one is allowed. For example, [3] shows group 3's name, while [1, 3] or [] shows the
     * default text. A lookup miss in groupsLab gives a null summary. The other group row shows
     * only the first allowed group, and shows nothing for an empty list.
     */
    override fun getSettings(context: Context, entity: Keyboard): List<SettingsObject> = listOfNotNull(

            if (entity.deviceCode == DeviceType.KeypadG4 && entity.groupsAllowed != null) SettingsObject(
                    fieldName = "groupsAllowed",
                    title = context.getString(R.string.feature_reaction_groups_title),
                    hint = context.getString(R.string.feature_info_settings_keyboard_group_multiple),
                    type = SettingType.CheckBox,
                    valuesWithNamesDescriptions = groupsWithNames(context),
                    localizedValueGenerator = {
                        val initialGroups = entity.groupsAllowed

                        if (initialGroups?.size != 1) context.getString(R.string.base_some_default)
                        else entity.groupsAllowed?.get(0)?.let { EntityLabs.groupsLab[it]?.buildGroupName(context) }
                    },
                    maxCheckBoxChoices = 4
            ) else null,

            if (entity.deviceCode != DeviceType.KeypadG4 && entity.groupsAllowed != null)
                SettingsObject(
                        fieldName = "",
                        title = context.getString(R.string.base_entity_group),
                        type = SettingType.Special,
                        valuesWithNamesDescriptions = kotlin.collections.HashMap(),
                        localizedValueGenerator = {
                            val groupIndxes = entity.groupsAllowed

                            if (groupIndxes?.isNotEmpty() == true) groupIndxes[0].let { EntityLabs.groupsLab[it]?.buildGroupName(context) } else null
                        },
                        specialFragment = { ChangeGroupDialog.newInstance(it as Keyboard) })
            else null,

            if (entity.soundAlarmEnabled != null) SettingsObject(
                    fieldName = "",
                    title = context.getString(R.string.feature_sound_alarm_enabled_title),
                    type = SettingType.Special,
                    valuesWithNamesDescriptions = kotlin.collections.HashMap(),
                    localizedValueGenerator = {
                        if ((it as Keyboard).soundAlarmEnabled == true) {
                            // Reads the Keyboard handed to the generator rather than the captured
                            // entity, so the text follows whichever instance is passed in.
                            context.getString(R.string.feature_sound_alarm_enabled_state_yes)
                        } else {
                            // Both false and null land here, so an unset value reads as off.
                            context.getString(R.string.feature_sound_alarm_enabled_state_no)
                        }
                    },
                    specialFragment = {
                        DeviceRadioGroupDialog.create(
                                keyboard = it as Keyboard,
                                dialogData = getSoundAlarmDialogData(),
                                predicate = getSoundAlarmPredicate()
                        )
                    }) else null,

            if (entity.longPressArmAllowed != null) {
                // Value 0 shows the off text and 1 the on text, the same codes and strings as
                // LongPressArm.
                val valuesMap = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_panel_user_call_on_alarm_off)),
                        1 to SettingInfo(context.getString(R.string.feature_panel_user_call_on_alarm_on)))

                // fieldName names the Keyboard property this row stands for, unlike the Special
                // rows, which leave it empty.
                SettingsObject(
                        fieldName = "longPressArmAllowed",
                        title = context.getString(R.string.feature_long_press_arm_allowed_title),
                        hint = context.getString(R.string.feature_info_settings_long_press_arm_allowed),
                        valuesWithNamesDescriptions = valuesMap,
                        contentSizeType = LayoutMode.WrapContent,
                        type = SettingType.RadioButton)
            } else null,

            if (entity.tamperDisabled != null) {
                // Here 1 means "yes", i.e. tamper detection is disabled, and 0 means it stays
                // active.
                val valuesMap = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_company_state_no)),
                        1 to SettingInfo(context.getString(R.string.feature_company_state_yes)))

                SettingsObject(
                        fieldName = "tamperDisabled",
                        title = context.getString(R.string.feature_special_settings_disable_tamper),
                        hint = context.getString(R.string.feature_info_special_settings_disable_tamper),
                        valuesWithNamesDescriptions = valuesMap,
                        contentSizeType = LayoutMode.WrapContent,
                        type = SettingType.RadioButton)
            } else null
    )
}
