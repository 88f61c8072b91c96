/*
 * Turns a relay output and the shared EntityLabs registry into the ordered list of setting rows
 * that the settings screen shows for that relay. getSettings builds one row per non-null relay
 * field, plus a row for keyfob control. Private helpers turn sensors, extender zones, groups,
 * keyfobs and seconds into value-to-label maps for those rows. Each row's getVisibility lambda
 * reads the relay's current reaction, so one list serves every reaction mode. After a successful
 * reaction change, the reaction dialog sends one WebSocket update per keyfob that had been firing
 * this output under UserControl.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.DeviceType
import devices.dialogfragment.EditDynamicRadioGroupDialogFragment
import devices.dialogfragment.IntegerSettingsDialogData
import devices.dialogfragment.LayoutMode
import app.ui.quarizo.EditRelayControlKeyfobsFragment
import app.extender.EntityLabs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import org.dorbezo.mss.R
import app.events.EventTextBuilder as ResourceLookup

/**
 * Supplies the Relay rows to the generic SettingsProvider machinery through getSettings, and keeps
 * no state between calls.
 */
class RelaySettingsProvider : SettingsProvider<Relay>() {
    /**
     * Maps entity index to display label for the zonesAllowed checkbox row. Plain sensors are
     * added first, then extender zones, all in one map. A zone whose index equals a sensor's index
     * replaces that sensor's entry.
     */
    private fun availableSensorsForReaction(
        context: Context,
        relay: Relay
    ): HashMap<Int, SettingInfo> {
        val result = HashMap<Int, SettingInfo>()
        val sensors = EntityLabs.getSensors()
            .filter {
                // Sirens and valves are never offered. The six PIR types are dropped only while
                // the reaction is SensorViolationAfterTimeout. For example, a PirCam is listed
                // under SensorViolation but hidden under SensorViolationAfterTimeout. A null
                // reaction is unequal to that value, so PIRs stay listed.
                !it.isSiren && when (it.deviceType) {
                    DeviceType.PirV2,
                    DeviceType.PirSimple,
                    DeviceType.PirOutdoor,
                    DeviceType.PirOutdoorV2,
                    DeviceType.PirCombi,
                    DeviceType.PirCombiV2 -> relay.reaction != ReactionActions.SensorViolationAfterTimeout.value
                    DeviceType.PirCam -> relay.reaction != ReactionActions.SensorViolationAfterTimeout.value
                    DeviceType.Valve -> false
                    else -> true
                }
            }
        // The label is the sensor's own built name, with no description.
        sensors.forEach { result[it.index] = SettingInfo(it.buildName(context)) }
        EntityLabs.getZoneExtenders()
            .forEach { extender ->
                extender.zones?.forEach {
                    // A zone label names its extender in parentheses, as "zone (extender)".
                    // Extenders whose zones list is null add nothing.
                    result[it.index] = SettingInfo("${it.buildName(context)} (${extender.buildName(context)})")
                }
            }
        return result
    }

    /**
     * Keyfobs in panic mode are left out. The reaction dialog filters this list, and the keyfob
     * control row receives it unchanged.
     */
    private fun eligibleKeyfobsForControl(): List<QuariZo> {
        val allKeyfobs = EntityLabs.getKeyFobs()
        val result = allKeyfobs.filter { !it.isPanicMode }
        return result
    }

    /**
     * Keys are group indices. A group with a null or blank name falls back to a generic label
     * built from its index.
     */
    private fun groupsWithNames(context: Context): HashMap<Int, SettingInfo> {
        val settingNames = HashMap<Int, SettingInfo>()
        val groups = EntityLabs.groups
        groups.forEach { group ->
            val name = group.name
            if (name.isNullOrBlank()) {
                settingNames[group.index] = SettingInfo(ResourceLookup.getGroupLabel(context, group.index))
            } else {
                settingNames[group.index] = SettingInfo(name)
            }
        }
        return settingNames
    }

    /**
     * Builds 121 entries, for 0 through 120 seconds. Zero gets the dedicated pass label. Every
     * other value fills the {{VALUE}} placeholder, matched ignoring case, so 45 becomes the
     * seconds template with "45".
     */
    private fun timeValues(context: Context): HashMap<Int, SettingInfo> {
        val settingNames = HashMap<Int, SettingInfo>()
        for (s in 0..120) {
            settingNames[s] =
                SettingInfo(
                    if (s == 0) {
                        context.getString(R.string.feature_relay_output_time_state_pass)
                    } else {
                        context.getString(R.string.feature_time_seconds)
                            .replace("{{VALUE}}", s.toString(), true)
                    }
                )
        }
        return settingNames
    }

    /**
     * The row order here is the order the rows are shown in. listOfNotNull drops the rows whose
     * relay field is null.
     */
    override fun getSettings(context: Context, entity: Relay): List<SettingsObject> {
        val settingNames = HashMap<Int, SettingInfo>()
        // Every ReactionActions entry becomes a choice keyed by its numeric value. The description
        // is resolved only when the entry has one.
        for (a in ReactionActions.values()) {
            settingNames[a.value] = SettingInfo(context.getString(a.nameRes), a.descriptionRes?.let { context.getString(it) })
        }
        // Hide air raid alarm actions if region is not set
        if (EntityLabs.getPanelSettings()?.airRaidAlarmRegionId == null) {
            // The removal also applies to the summary lookup. A relay already set to an air raid
            // reaction then gets no summary label from this map.
            settingNames.remove(ReactionActions.AirRaidAlarms.value)
            settingNames.remove(ReactionActions.AirRaidAlarmCancel.value)
        }
        // A row appears only when its field on the entity is non-null. The quarizo control row is
        // always built, and its visibility depends only on the reaction.
        return listOfNotNull(
            entity.reaction?.run {
                // Shows the name of the current reaction. A null reaction is looked up under key
                // 0.
                SettingsObject("reaction",
                    context.getString(R.string.feature_relay_reaction_title),
                    type = SettingType.Special,
                    valuesWithNamesDescriptions = settingNames,
                    localizedValueGenerator = { settingNames[(it as Relay).reaction ?: 0]?.localizedName },
                    specialFragment = { entity ->
                        val relay = entity as Relay
                        val keyfobs = if (relay.reaction == ReactionActions.UserControl.value) {
                            // This list is built when the dialog opens, from the reaction before
                            // any change. customAction can then reach the keyfobs that triggered
                            // this output under UserControl, even after the reaction is switched
                            // away. A quarizo matches if either key 1 or key 3 targets this output.
                            eligibleKeyfobsForControl().map { it.copy() }.filter {
                                (it.key3Action == QuariZo.QuariZoAction.OutputTrigger.value &&
                                        it.key3TargetIndex == relay.outputIndex) ||
                                        (it.key1Action == QuariZo.QuariZoAction.OutputTrigger.value &&
                                                it.key1TargetIndex == relay.outputIndex)
                            }
                        } else {
                            // With null keyfobs, a successful save sends no keyfob commands.
                            null
                        }
                        EditDynamicRadioGroupDialogFragment.create(
                            IntegerSettingsDialogData(
                                title = context.getString(R.string.feature_relay_reaction_title),
                                items = settingNames.toList(),
                                currentValue = relay.reaction ?: -1,
                                entity = relay,
                                fieldName = "reaction",
                                actionToPerformAfterSuccess = {
                                    // Reset the buttons of keyfobs that were triggering this relay's output
                                    keyfobs?.forEach {
                                        // Only a single button is sent for each quarizo. Panic
                                        // keyfobs have button 1 set to SilentPanic, and all others
                                        // have button 3 set to None. Each quarizo gets its own
                                        // command.
                                        val updateFob = QuariZo(
                                            it.index,
                                            buttons = listOf(QuariZo.Button(
                                                index = if (it.deviceCode == DeviceType.QuariZoPanic) 1 else 3,
                                                action = if (it.deviceCode == DeviceType.QuariZoPanic)
                                                    QuariZo.QuariZoAction.SilentPanic.value
                                                else
                                                    QuariZo.QuariZoAction.None.value
                                            ))
                                        )
                                        // Each update carries only the keyfob index and the one
                                        // reset button, and it is sent as soon as it is built.
                                        val cmd = WebSocketCommandBuilder.updateEntity(updateFob)
                                        // Commands go out in keyfob list order, and a failed send
                                        // does not stop the loop.
                                        WebSocketManager.sendCommand(cmd)
                                    }
                                },
                                contentSizeType = LayoutMode.OneScrollable
                            )
                        )
                    })
            },
            entity.time?.run {
                // The title is chosen from the reaction when the list is built, and it does not
                // follow later changes. The row is hidden only for AirRaidAlarmCancel.
                SettingsObject(
                    fieldName = "time",
                    title = if (entity.reaction == ReactionActions.SensorViolationAfterTimeout.value)
                        context.getString(R.string.feature_relay_output_time_violation_after_timeout_title)
                    else
                        context.getString(R.string.feature_relay_output_time_title),
                    hint = null,
                    type = SettingType.NumberPicker,
                    valuesWithNamesDescriptions = timeValues(context),
                    getVisibility = {
                        (it as Relay).reaction != ReactionActions.AirRaidAlarmCancel.value
                    }
                )
            },
            entity.zonesAllowed?.run {
                // This row is visible only for the two SensorViolation reactions. Its title is
                // marked yellow when no zone is chosen. The summary reads unknown for an empty
                // selection and the generic "some" label otherwise.
                SettingsObject("zonesAllowed",
                    context.getString(R.string.feature_reaction_zones_title),
                    type = SettingType.CheckBoxWithZeroAllowed,
                    valuesWithNamesDescriptions = availableSensorsForReaction(context, entity),
                    localizedValueGenerator = {
                        val relay = it as Relay
                        context.getString(if (relay.zonesAllowed.isNullOrEmpty()) R.string.base_state_unknown else R.string.base_some_default)
                    },
                    getVisibility = { obj ->
                        val relay = obj as Relay
                        relay.reaction == ReactionActions.SensorViolation.value ||
                                relay.reaction == ReactionActions.SensorViolationAfterTimeout.value
                    },
                    titleColor =
                        if (entity.zonesAllowed.isNullOrEmpty())
                            R.color.yellowIssue
                        else
                            null
                )
            },
            entity.groupsAllowed?.run {
                // The group names are resolved once per build and shared by the checkbox choices.
                val names = groupsWithNames(context)
                // The summary reads "all" when every group is allowed, shows the group's name when
                // exactly one is chosen, and otherwise shows "some". The title turns yellow unless
                // all groups are allowed. The row is visible only under AnyAlarm or
                // ArmingDisarming.
                SettingsObject("groupsAllowed", context.getString(R.string.feature_reaction_groups_title),
                    hint = context.getString(R.string.feature_info_settings_relay_reaction_groups),
                    titleColor =
                        if (entity.isRelayAllGroupsAllowed)
                            null
                        else
                            R.color.yellowIssue,
                    type = SettingType.CheckBoxWithMinusOne,
                    valuesWithNamesDescriptions = names,
                    localizedValueGenerator = {
                        val relay = it as Relay
                        if (relay.isRelayAllGroupsAllowed)
                            context.getString(R.string.base_all_default)
                        else
                            if (relay.groupsAllowed?.size == 1)
                                relay.groupsAllowed?.get(0)?.let { gr -> EntityLabs.groupsLab[gr]?.buildGroupName(context) }
                            else
                                context.getString(R.string.base_some_default)
                    },
                    getVisibility = {
                        val relay = it as Relay
                        relay.reaction == ReactionActions.AnyAlarm.value ||
                                relay.reaction == ReactionActions.ArmingDisarming.value
                    })
            },
            SettingsObject("",
                context.getString(R.string.feature_relay_quarizo_control_relay_title),
                type = SettingType.Special,
                valuesWithNamesDescriptions = hashMapOf(),
                localizedValueGenerator = {
                    context.getString(R.string.base_button_change)
                },
                specialFragment = {
                    EditRelayControlKeyfobsFragment.newInstance(
                        relay = entity,
                        keyFobs = eligibleKeyfobsForControl()
                    )
                }, getVisibility = {
                    (it as Relay).reaction == ReactionActions.UserControl.value
                }
            ),
            entity.inversion?.run {
                // Inversion is a two-way choice: 0 means disabled and 1 means enabled.
                val settings = hashMapOf(
                    0 to SettingInfo(context.getString(R.string.feature_violation_strategy_state_disabled)),
                    1 to SettingInfo(context.getString(R.string.feature_violation_strategy_state_enabled))
                )
                // The inversion row is shown for the two SensorViolation reactions, AirRaidAlarms
                // and ArmingDisarming, and is hidden for every other reaction.
                SettingsObject("inversion",
                    context.getString(R.string.feature_inversion_title),
                    hint = context.getString(R.string.feature_info_settings_relay_inversion),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = settings,
                    getVisibility = { obj ->
                        val relay = obj as Relay
                        relay.reaction == ReactionActions.SensorViolation.value ||
                                relay.reaction == ReactionActions.SensorViolationAfterTimeout.value ||
                                relay.reaction == ReactionActions.AirRaidAlarms.value ||
                                relay.reaction == ReactionActions.ArmingDisarming.value
                    })
            })
    }
}
