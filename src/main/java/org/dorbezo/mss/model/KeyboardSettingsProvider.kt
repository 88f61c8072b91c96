package org.dorbezo.mss.model

import android.content.Context
import app.adding.ChangeGroupDialog
import app.events.EventTextBuilder
import app.extender.EntityLabs
import app.auth.DeviceType
import devices.dialogfragment.DeviceRadioGroupDialog
import devices.dialogfragment.DeviceRadioGroupDialog.DialogData
import devices.dialogfragment.LayoutMode
import io.reactivex.rxjava3.functions.Predicate
import org.dorbezo.mss.R

/**
 * Builds the settings rows for a Keyboard. A field the device does not report gives a null entry,
 * so the rows keep a fixed order with gaps.
 */
internal class KeyboardSettingsProvider : SettingsProvider<Keyboard>() {
    private fun getSoundAlarmDialogData(): DialogData = DialogData(
            titleId = R.string.feature_sound_alarm_enabled_title,
            cancelId = R.string.base_button_cancel,
            okId = R.string.base_button_save,
            falseStateId = R.string.feature_sound_alarm_enabled_state_yes,
            trueStateId = R.string.feature_arm_confirmation_state_no,
            infoId = R.string.feature_info_settings_sound_alarm_enabled)

    /**
     * Two keyboards count as equal only when both index and soundAlarmEnabled match. A differing
     * index alone makes them unequal.
     */
    private fun getSoundAlarmPredicate(): Predicate<Pair<Keyboard, Keyboard>> = Predicate {
        val isIndexEq = it.first.index == it.second.index
        val isStateEq = it.first.soundAlarmEnabled == it.second.soundAlarmEnabled
        return@Predicate (isIndexEq.and(isStateEq))
    }

    /**
     * Maps each group index to a label. A null or blank name falls back to the label built for
     * that index. If an index repeats, the last group wins.
     */
    private fun groupsWithNames(context: Context): HashMap<Int, SettingInfo> =
            kotlin.collections.HashMap<Int, SettingInfo>().apply {
                for (group in EntityLabs.groups) {
                    this[group.index] = SettingInfo(if (group.name.isNullOrBlank()) EventTextBuilder.instance.getGroupLabel(context, group.index) else group.name!!)
                }
            }

    /**
     * Only one of the two group rows appears. KeypadG4 gets the checkbox row and every other
     * device code gets the dialog row. Neither appears while groupsAllowed is null. The checkbox
     * row shows the default label unless exactly one group is allowed.
     */
    override fun getSettings(context: Context, entity: Keyboard): List<SettingsObject?> = listOf(

            if (entity.deviceCode == DeviceType.KeypadG4 && entity.groupsAllowed.notNull()) SettingsObject(
                    key = "groupsAllowed",
                    title = context.getString(R.string.feature_reaction_groups_title),
                    info = context.getString(R.string.feature_info_settings_keyboard_group_multiple),
                    settingType = SettingType.CheckBox,
                    valuesMap = groupsWithNames(context),
                    getValue = {
                        val initialGroups = entity.groupsAllowed

                        if (initialGroups?.size != 1) context.getString(R.string.base_some_default)
                        else entity.groupsAllowed?.get(0)?.let { EntityLabs.GROUPS_LAB.findGroup(it)?.buildGroupName(context) }
                    },
                    spanCount = 4
            ) else null,

            if (entity.deviceCode != DeviceType.KeypadG4 && entity.groupsAllowed.notNull())
                SettingsObject(
                        key = "",
                        title = context.getString(R.string.base_entity_group),
                        settingType = SettingType.Special,
                        valuesMap = kotlin.collections.HashMap(),
                        getValue = {
                            val groupIndxes = entity.groupsAllowed

                            if (groupIndxes?.isNotEmpty() == true) groupIndxes[0].let { EntityLabs.GROUPS_LAB.findGroup(it)?.buildGroupName(context) } else null
                        },
                        openDialog = { ChangeGroupDialog.newInstance(it as Keyboard) })
            else null,

            if (entity.soundAlarmEnabled != null) SettingsObject(
                    key = "",
                    title = context.getString(R.string.feature_sound_alarm_enabled_title),
                    settingType = SettingType.Special,
                    valuesMap = kotlin.collections.HashMap(),
                    getValue = {
                        if ((it as Keyboard).soundAlarmEnabled.isTrue) {
                            // Reads the keyboard passed in rather than the captured entity.
                            context.getString(R.string.feature_sound_alarm_enabled_state_yes)
                        } else {
                            context.getString(R.string.feature_sound_alarm_enabled_state_no)
                        }
                    },
                    openDialog = {
                        DeviceRadioGroupDialog.newInstance(
                                device = it as Keyboard,
                                data = getSoundAlarmDialogData(),
                                predicate = getSoundAlarmPredicate()
                        )
                    }) else null,

            if (entity.longPressArmAllowed != null) {
                // Keys 0 and 1 are the stored values of longPressArmAllowed, with the same labels
                // as LongPressArm.Off and On.
                val valuesMap = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_panel_user_call_on_alarm_off)),
                        1 to SettingInfo(context.getString(R.string.feature_panel_user_call_on_alarm_on)))

                SettingsObject(
                        key = "longPressArmAllowed",
                        title = context.getString(R.string.feature_long_press_arm_allowed_title),
                        info = context.getString(R.string.feature_info_settings_long_press_arm_allowed),
                        valuesMap = valuesMap,
                        layoutMode = LayoutMode.WrapContent,
                        settingType = SettingType.RadioButton)
            } else null,

            if (entity.tamperDisabled != null) {
                // For tamperDisabled, 0 shows the no label and 1 shows yes, so 1 means tamper is
                // disabled.
                val valuesMap = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_company_state_no)),
                        1 to SettingInfo(context.getString(R.string.feature_company_state_yes)))

                SettingsObject(
                        key = "tamperDisabled",
                        title = context.getString(R.string.feature_special_settings_disable_tamper),
                        info = context.getString(R.string.feature_info_special_settings_disable_tamper),
                        valuesMap = valuesMap,
                        layoutMode = LayoutMode.WrapContent,
                        settingType = SettingType.RadioButton)
            } else null
    )
}
