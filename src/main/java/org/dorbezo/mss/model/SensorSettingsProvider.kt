/*
 * Builds the ordered list of settings entries for one Sensor. Which entries appear depends on the
 * sensor's device type, its sensor type and which of its nullable fields are set. getSettings
 * first builds every candidate SettingsObject, using null where the sensor lacks the field or its
 * device type rules the entry out. It then picks a fixed order for the sensor's AccessoryType and
 * drops the nulls. Private helpers build the option maps, keyed by the integer stored in each
 * field and labelled from string resources or the shared EntityLabs group list. Two entries also
 * carry a lambda that recomputes their options from an entity's current field values.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.AccessoryType
import app.auth.DeviceType
import app.events.EventTextBuilder
import app.extender.EntityLabs
import app.status.AntiMaskingMode
import app.status.DeviceStatus
import app.status.SecurityType
import devices.dialogfragment.LayoutMode
import org.dorbezo.mss.R
import org.dorbezo.mss.model.states.SensingMode

class SensorSettingsProvider: SettingsProvider<Sensor>() {

    /**
     * Each candidate is built before the list is chosen, so a maintainer adding a setting must
     * both build it here and place it in the right AccessoryType branch below. A null field on the
     * sensor gives a null candidate, and filterNotNull removes it. The four delay entries and the
     * two siren Special entries are always built; they appear only where a branch lists them.
     */
    override fun getSettings(context: Context, entity: Sensor): List<SettingsObject> {
        // Sirens never get this entry, even when groupIndex is set. Editability is delegated to
        // NonSirenFilter rather than fixed here.
        val groupIndex: SettingsObject? = when {
            entity.isSiren -> null
            entity.groupIndex != null -> SettingsObject(
                fieldName = "groupIndex",
                title = context.getString(R.string.base_entity_group),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = groupsWithNames(context),
                contentSizeType = LayoutMode.OneScrollable,
                isCurrentlyEditable = NonSirenFilter
            )
            else -> null
        }

        val indicationType: SettingsObject? = when {
            // The sensor is passed to indicationValues so it can drop the combined
            // inner-with-outer option on devices that are not eligible.
            entity.indicationType != null -> SettingsObject(
                fieldName = "indicationType",
                title = context.getString(R.string.feature_indication_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = indicationValues(context, entity),
                contentSizeType = LayoutMode.WrapContent
            )
            else -> null
        }

        // Water, Smoke, SmokeTMP and SirenOutdoor never show a security type, whatever the field
        // holds; every other device shows it only when securityType is non-null.
        val securityType: SettingsObject? = when (entity.deviceType) {
            DeviceType.Water,
            DeviceType.Smoke,
            DeviceType.SmokeTMP,
            DeviceType.SirenOutdoor-> null
            else ->
                when {
                    entity.securityType != null -> {
                        // The title switches between siren and default wording. The static option
                        // map comes from installationValues. The lambda below rebuilds the map for
                        // whichever entity it receives; it casts that entity to Sensor, so any
                        // other Entity type throws.
                        SettingsObject(
                            fieldName = "securityType",
                            title = context.getString(if (entity.isSiren) R.string.feature_security_type_title_siren else R.string.feature_security_type_title_default),
                            type = SettingType.RadioButton,
                            valuesWithNamesDescriptions = installationValues(context, entity),
                            dynamicValuesWithNamesDescriptions = { entity: Entity ->
                                val s = entity as Sensor
                                var values: Map<Int, SettingInfo> = installationValues(context, s)
                                // A Wdc offers ArmDisarm only with its input enabled or when it is already selected
                                if (s.deviceType == DeviceType.Wdc &&
                                    s.sensingMode != SensingMode.OutInputEnabled.value &&
                                    s.securityType != SecurityType.ArmDisarm.value
                                ) {
                                    // Example: a Wdc whose sensingMode is not OutInputEnabled and
                                    // whose securityType is Door loses ArmDisarm from its options.
                                    // If securityType is already ArmDisarm, the option stays so
                                    // the current value can still be shown.
                                    values = values.minus(SecurityType.ArmDisarm.value)
                                }
                                values
                            },            contentSizeType = LayoutMode.OneScrollable
                        )
                    }
                    else -> null
                }
        }

        // Same exclusions as securityType, plus Valve, so a Valve never gets this entry.
        val forceArmStrategy: SettingsObject? = when (entity.deviceType) {
            DeviceType.Water,
            DeviceType.Smoke,
            DeviceType.Valve,
            DeviceType.SmokeTMP,
            DeviceType.SirenOutdoor-> null
            else ->
                when {
                    entity.forceArmStrategy != null -> {
                        // Keys 0, 1 and 2 are labelled disabled, enabled and on device restore.
                        // Whether the row is shown is decided by ForceArmStrategyPredicate at
                        // display time.
                        SettingsObject(
                            fieldName = "forceArmStrategy",
                            title = context.getString(R.string.feature_force_arm_strategy_title),
                            hint = context.getString(R.string.feature_force_arm_strategy_hint),
                            type = SettingType.RadioButton,
                            valuesWithNamesDescriptions = hashMapOf(
                                0 to SettingInfo(context.getString(R.string.feature_panel_user_user_management_disabled)),
                                1 to SettingInfo(context.getString(R.string.feature_panel_user_user_management_enabled)),
                                2 to SettingInfo(context.getString(R.string.feature_force_arm_strategy_state_on_device_restore))
                            ),
                            contentSizeType = LayoutMode.OneScrollable,
                            getVisibility = ForceArmStrategyPredicate
                        )
                    }
                    else -> null
                }
        }

        // Options cover every PowerOutputDeliveryModes value. Only the Unknown branch below lists
        // this entry.
        val powerDeliveryMode: SettingsObject? = when {
            entity.powerDeliveryMode != null -> {
                SettingsObject(
                    fieldName = "powerDeliveryMode",
                    title = context.getString(R.string.feature_power_delivery_title),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = powerDeliveryValues(context),
                    contentSizeType = LayoutMode.WrapContent
                )
            }
            else -> null
        }

        // Sirens and Water devices are excluded outright. For everything else, a non-null
        // isTemperatureAlarmEnabledNullable is the only condition.
        val temperatureAlarmEnabled: SettingsObject? = when {
            entity.isSiren || entity.deviceType == DeviceType.Water-> null
            else ->
                when {
                    entity.isTemperatureAlarmEnabledNullable!= null -> {
                       // The empty fieldName and empty value map go with SettingType.Special. The
                       // summary text comes from TemperatureAlarmStateSummary, and editing goes
                       // through TemperatureAlarmFragmentProvider.
                       SettingsObject(
                            fieldName = "",
                            title = context.getString(R.string.feature_alarm_temperature_limits_title),
                            localizedValueGenerator = TemperatureAlarmStateSummary(context),
                            type = SettingType.Special,
                            valuesWithNamesDescriptions = HashMap(),
                            specialFragment = TemperatureAlarmFragmentProvider
                       )
                    }
                    else -> null
                }
        }

        val isLinkAlarmDisabled: SettingsObject? = when {
            entity.linkAlarmDisabled != null -> {
                // Stored value 0 is labelled no and 1 yes, matching the "disabled" field. The hint
                // reuses the title string.
                SettingsObject(
                    fieldName = "linkAlarmDisabled",
                    title = context.getString(R.string.feature_special_settings_disable_link_alarm),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_company_state_no)),
                        1 to SettingInfo(context.getString(R.string.feature_company_state_yes))
                    ),
                    hint = context.getString(R.string.feature_special_settings_disable_link_alarm),
                    contentSizeType = LayoutMode.WrapContent
                )
            }
            else -> null
        }

        val isTamperDisabled: SettingsObject? = when {
            entity.tamperDisabled != null -> {
                // Same 0 = no, 1 = yes mapping as linkAlarmDisabled, but with its own info hint.
                SettingsObject(
                    fieldName = "tamperDisabled",
                    title = context.getString(R.string.feature_special_settings_disable_tamper),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_company_state_no)),
                        1 to SettingInfo(context.getString(R.string.feature_company_state_yes))
                    ),
                    hint = context.getString(R.string.feature_info_special_settings_disable_tamper),
                    contentSizeType = LayoutMode.WrapContent
                )
            }
            else -> null
        }

        val powerLossEvents: SettingsObject? = when {
            entity.powerLossEventsDisabled != null -> {
                // The field stores "disabled", so the labels are inverted relative to the stored
                // value. 0 (not disabled) shows yes, meaning events are on, and 1 shows no.
                SettingsObject(
                    fieldName = "powerLossEventsDisabled",
                    title = context.getString(R.string.feature_power_loss_events_title),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_arm_confirmation_state_yes)),
                        1 to SettingInfo(context.getString(R.string.feature_arm_confirmation_state_no))
                    ),
                    hint = context.getString(R.string.feature_power_loss_events_comment),
                    contentSizeType = LayoutMode.WrapContent
                )
            }
            else -> null
        }


        // This and the three following delay entries have no null check and no fieldName. Their
        // visibility is left to their predicates, their summaries to the text generators and their
        // editing to the dialog objects. Only the Movement, Siren and Magnet lists include them.
        val entryDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_entry),
            localizedValueGenerator = EntryDelayText(context),
            type = SettingType.Special,
            valuesWithNamesDescriptions = HashMap(),
            specialFragment = EntryDelayDialog,
            getVisibility = EntryDelayPredicate
        )

        val exitDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_exit),
            localizedValueGenerator = ExitDelayText(context),
            type = SettingType.Special,
            valuesWithNamesDescriptions = HashMap(),
            specialFragment = ExitDelayDialog,
            getVisibility = ExitDelayPredicate
        )

        val entryStayDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_arm_stay_entry),
            localizedValueGenerator = EntryStayDelayText(context),
            type = SettingType.Special,
            valuesWithNamesDescriptions = HashMap(),
            specialFragment = EntryStayDelayDialog,
            getVisibility = EntryStayDelayPredicate
        )

        val exitStayDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_arm_stay_exit),
            localizedValueGenerator = ExitStayDelayText(context),
            type = SettingType.Special,
            valuesWithNamesDescriptions = HashMap(),
            specialFragment = ExitStayDelayDialog,
            getVisibility = ExitStayDelayPredicate
        )

        // Shown only for Wdc devices. The options are every SensingMode value with its string
        // resource; the securityType lambda above also reads this field.
        val sensingMode: SettingsObject? = when {
            entity.deviceType == DeviceType.Wdc && entity.sensingMode != null ->
                SettingsObject(
                    fieldName = "sensingMode",
                    title = context.getString(R.string.feature_sensing_mode_title),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = SensingMode.values().associate { it.value to SettingInfo(context.getString(it.stringRes)) }
                )
            else -> null
        }

        // Keys 0 and 1 are fixed modes. For 60, 120 and 180, the key equals 60 times the number
        // substituted into {{TIME}} (1, 2 or 3); the match on the placeholder ignores case.
        val bypassRequestMode: SettingsObject? = when {
            entity.bypassRequestMode != null ->
                SettingsObject(
                    fieldName = "bypassRequestMode",
                    title = context.getString(R.string.feature_bypass_request_mode_title),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = hashMapOf(
                        0 to SettingInfo(context.getString(R.string.feature_bypass_request_mode_state_disabled)),
                        1 to SettingInfo(context.getString(R.string.feature_bypass_request_mode_state_follow_mode)),
                        60 to SettingInfo(context.getString(R.string.feature_bypass_request_mode_state_impulse_mode).replace("{{TIME}}", "1", true)),
                        120 to SettingInfo(context.getString(R.string.feature_bypass_request_mode_state_impulse_mode).replace("{{TIME}}", "2", true)),
                        180 to SettingInfo(context.getString(R.string.feature_bypass_request_mode_state_impulse_mode).replace("{{TIME}}", "3", true))
                    ),
                    contentSizeType = LayoutMode.OneScrollable
                )
            else -> null
        }

        // Outdoor PIR models (both versions) never show sensitivity, even if the field is set.
        val sensitivity: SettingsObject? = when {
            !listOf(DeviceType.PirOutdoor, DeviceType.PirOutdoorV2).contains(entity.deviceType)
                    && entity.sensitivity != null ->
                SettingsObject(
                    fieldName = "sensitivity",
                    title = context.getString(R.string.feature_sensitivity_title_short),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = sensitivityValues(context),
                    hint = context.getString(R.string.feature_info_settings_sensitivity),
                    contentSizeType = LayoutMode.WrapContent
                )
            else -> null
        }

        // Requires both isPirCombi and a non-null securityTypeSecondary. The options are limited
        // to the six location modes from locationModesSecondaryValues.
        val securityTypeSecondary: SettingsObject? = when {
            entity.isPirCombi && entity.securityTypeSecondary != null ->
                SettingsObject(
                    fieldName = "securityTypeSecondary",
                    title = context.getString(R.string.feature_security_type_title_secondary),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = locationModesSecondaryValues(context),
                    contentSizeType = LayoutMode.OneScrollable
                )
            else -> null
        }

        val violationStrategy: SettingsObject? = when {
            // Visibility is delegated to HasSeveralPirsFilter, so the entry may be built yet
            // hidden.
            entity.violationStrategy != null ->
                SettingsObject(
                    fieldName = "violationStrategy",
                    title = context.getString(R.string.feature_violation_strategy_title),
                    hint = context.getString(R.string.feature_info_settings_violation_strategy),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = violationStrategyValues(context),
                    contentSizeType = LayoutMode.OneScrollable,
                    getVisibility = HasSeveralPirsFilter
                )
            else -> null
        }

        val antiMasking: SettingsObject? = when {
            // One option per AntiMaskingMode value, labelled from its stringMode resource.
            entity.antiMasking != null ->
                SettingsObject(
                    fieldName = "antiMasking",
                    title = context.getString(R.string.feature_anti_masking_title),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = AntiMaskingMode.values().associate { it.value to SettingInfo(context.getString(it.stringMode)) },
                    contentSizeType = LayoutMode.WrapContent
                )
            else -> null
        }

        // Always built, so although typed as nullable it is never null. Only the Siren list
        // includes it.
        val sirenAlarmBehaviour: SettingsObject? =
            SettingsObject(
                fieldName = "",
                title = context.getString(R.string.feature_behavior_during_alarm_title),
                localizedValueGenerator = SirenAlarmBehaviourTitle(context),
                type = SettingType.Special,
                valuesWithNamesDescriptions = HashMap(),
                specialFragment = SirenAlarmBehaviourFragmentProvider
            )

        // NumberPicker with choices 1 to 10, labelled with the bare number.
        val impulseCount: SettingsObject? = when {
            entity.violationImpulseCount != null ->
                SettingsObject(
                    fieldName = "violationImpulseCount",
                    title = context.getString(R.string.feature_violation_impulse_count_title),
                    type = SettingType.NumberPicker,
                    valuesWithNamesDescriptions = violationImpulseCountValues()
                )
            else -> null
        }

        // NumberPicker with choices 5 to 30 inclusive, 26 in all.
        val violationCheckTime: SettingsObject? = when {
            entity.violationCheckTime != null ->
                SettingsObject(
                    fieldName = "violationCheckTime",
                    title = context.getString(R.string.feature_violation_check_time_title),
                    type = SettingType.NumberPicker,
                    valuesWithNamesDescriptions = violationCheckTimeValues(context)
                )
            else -> null
        }

        // Always built, like sirenAlarmBehaviour, and listed only for sirens.
        val sirenArmConfirmation: SettingsObject? =
            SettingsObject(
                fieldName = "",
                title = context.getString(R.string.feature_confirm_arm_disarm_title),
                localizedValueGenerator = SirenArmConfirmationTitle(context),
                type = SettingType.Special,
                valuesWithNamesDescriptions = HashMap(),
                specialFragment = SirenArmConfirmationFragmentProvider
            )

        val sirenReactionGroups: SettingsObject? =
            SettingsObject(
                fieldName = "sirenReactionGroups",
                title = context.getString(R.string.feature_reaction_groups_title),
                type = SettingType.CheckBoxWithMinusOne,
                hint = context.getString(R.string.feature_info_settings_siren_reaction_groups),
                valuesWithNamesDescriptions = groupsWithNames(context),
                titleColor = if (!entity.isSirenAllGroupsAllowed) R.color.yellowIssue else null,
                localizedValueGenerator = SirenReactionGroupsSummary(context)
            )


        val cameraPhotoSize: SettingsObject? =
            if (entity.cameraPhotoSize != null)
                // Built only when cameraPhotoSize is set. Options map each PhotoSize value to its
                // displayValue. Editing goes through CameraPhotoSizeDialogProvider, and display
                // text through CameraPhotoSizeDisplay.
                SettingsObject(
                    fieldName = "cameraPhotoSize",
                    title = context.getString(R.string.feature_photo_configuration_photo_size_title),
                    type = SettingType.Special,
                    specialFragment = CameraPhotoSizeDialogProvider(context),
                    localizedValueGenerator = CameraPhotoSizeDisplay,
                    contentSizeType = LayoutMode.WrapContent,
                    valuesWithNamesDescriptions = PhotoSize.values().associate { it.value to SettingInfo(it.displayValue) }
                )
            else null

        val cameraPhotoQuality: SettingsObject? =
            if (entity.cameraPhotoQuality != null)
                // Options come from every PhotoQuality value, labelled from its nameRes.
                SettingsObject(
                    fieldName = "cameraPhotoQuality",
                    title = context.getString(R.string.feature_photo_configuration_photo_quality_title),
                    type = SettingType.RadioButton,
                    contentSizeType = LayoutMode.WrapContent,
                    valuesWithNamesDescriptions = PhotoQuality.values().associate { it.value to SettingInfo(context.getString(it.nameRes)) }
                )
            else null

        val cameraPhotoSeries: SettingsObject? =
            if (entity.cameraPhotoSeries != null)
                // The static options are 1 to 5 (the default of cameraSeriesSizeValues). The
                // lambda instead caps the series at the maxPhotosAmount of the PhotoSize matching
                // the entity's current cameraPhotoSize. Example: if that size allows 3, the
                // options are 1 to 3. With no matching size, including a null cameraPhotoSize,
                // only 1 is offered.
                SettingsObject(
                    fieldName = "cameraPhotoSeries",
                    title = context.getString(R.string.feature_photo_configuration_photo_series_title),
                    type = SettingType.RadioButton,
                    contentSizeType = LayoutMode.WrapContent,
                    hint = context.getString(R.string.feature_photo_configuration_photo_series_info),
                    valuesWithNamesDescriptions = cameraSeriesSizeValues(),
                    dynamicValuesWithNamesDescriptions = { entity ->
                        val sensor = entity as Sensor
                        val maxPhotos = PhotoSize.values().firstOrNull { it.value == sensor.cameraPhotoSize }?.maxPhotosAmount ?: 1
                        cameraSeriesSizeValues(maxPhotos)
                    }
                )
            else null

        val armDisarmInputMode: SettingsObject? = when {
            // Options come from every ArmDisarmInputMode value, and ArmDisarmPredicate decides
            // visibility.
            entity.armDisarmInputMode != null ->
                SettingsObject(
                    fieldName = "armDisarmInputMode",
                    title = context.getString(R.string.feature_quarizo_panic_button_work_mode_header),
                    type = SettingType.RadioButton,
                    valuesWithNamesDescriptions = ArmDisarmInputMode.values().associate { Pair(it.value, SettingInfo(context.getString(it.nameRes))) },
                    contentSizeType = LayoutMode.WrapContent,
                    getVisibility = ArmDisarmPredicate
                )
            else -> null
        }

        // Each branch fixes the display order for one sensor type. As a when expression without
        // else, it must cover every AccessoryType, so a new type needs its own branch here.
        return when(entity.sensorType) {
            AccessoryType.Movement -> listOf(
                    groupIndex,
                    indicationType,
                    sensitivity,
                    securityType,
                    entryDelay,
                    exitDelay,
                    entryStayDelay,
                    exitStayDelay,
                    securityTypeSecondary,
                    temperatureAlarmEnabled,
                    violationStrategy,
                    forceArmStrategy,
                    isLinkAlarmDisabled,
                    antiMasking,
                    cameraPhotoSize,
                    cameraPhotoSeries,
                    isTamperDisabled
                )
            // groupIndex is listed, but it is always null for sirens, so it drops out. Siren rows
            // therefore start with reaction groups, behaviour and arm confirmation.
            AccessoryType.Siren -> listOf(
                    sirenReactionGroups,
                    groupIndex,
                    sirenAlarmBehaviour,
                    sirenArmConfirmation,
                    securityType,
                    entryDelay,
                    exitDelay,
                    entryStayDelay,
                    exitStayDelay,
                    temperatureAlarmEnabled,
                    isLinkAlarmDisabled,
                    forceArmStrategy,
                    powerLossEvents,
                    armDisarmInputMode,
                    isTamperDisabled
                )
            // Only the Magnet list carries sensingMode, which is non-null only for Wdc devices. It
            // is also the only list with bypassRequestMode, violationImpulseCount and
            // violationCheckTime.
            AccessoryType.Magnet -> listOf(
                    groupIndex,
                    indicationType,
                    temperatureAlarmEnabled,
                    securityType,
                    entryDelay,
                    exitDelay,
                    entryStayDelay,
                    exitStayDelay,
                    forceArmStrategy,
                    sensingMode,
                    isLinkAlarmDisabled,
                    bypassRequestMode,
                    impulseCount,
                    violationCheckTime,
                    armDisarmInputMode,
                    isTamperDisabled
                )
            // Valve shows at most four entries. forceArmStrategy would be null for the Valve
            // device type in any case.
            AccessoryType.Valve -> listOf(
                    groupIndex,
                    temperatureAlarmEnabled,
                    isLinkAlarmDisabled,
                    isTamperDisabled
                )
            // This is the only list with powerDeliveryMode, and it has none of the delay or siren
            // entries.
            AccessoryType.Unknown -> listOf(
                    groupIndex,
                    indicationType,
                    forceArmStrategy,
                    powerDeliveryMode,
                    temperatureAlarmEnabled,
                    securityType,
                    isLinkAlarmDisabled,
                    isTamperDisabled
                )
        }.filterNotNull()
    }

    /**
     * Maps each group's index to a label, read from EntityLabs.groups at call time. An empty group
     * list gives an empty map, and if two groups share an index the later one wins.
     */
    private fun groupsWithNames(context: Context): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        EntityLabs.groups.forEach {
            // A null or blank name falls back to EventTextBuilder.getGroupLabel for that index, so
            // every group gets a non-empty-looking label.
            val groupName = it.name.let { name ->
                if(name.isNullOrBlank()) EventTextBuilder.getGroupLabel(context, it.index)
                else name
            }
            hashMap[it.index] = SettingInfo(groupName)
        }
        return hashMap
    }

    /**
     * Starts from every DeviceStatus.SirenMode value, then trims options by device.
     */
    private fun indicationValues(
        context: Context,
        sensor: Sensor
    ): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        val indications = DeviceStatus.SirenMode.values()
        indications.forEach {
            hashMap[it.value] = SettingInfo(context.getString(it.description))
        }
        // InnerWithOuter is kept only for sirens other than SirenOutdoor. Every non-siren, and the
        // outdoor siren, loses it.
        if (!sensor.isSiren || sensor.deviceType == DeviceType.SirenOutdoor) {
            hashMap.remove(DeviceStatus.SirenMode.InnerWithOuter.value)
        }
        return hashMap
    }

    /**
     * Chooses the SecurityType options for a sensor. WdcMini is checked first and gets six fixed
     * types, with no ArmDisarm or AlarmButton. Other Magnets get eight types. The listed PIR
     * models get all types minus Empty, Fire and AlarmButton. SirenOutdoor gets all types minus
     * Fire and ArmDisarm, and other sirens all minus Fire. Any other device gets every type.
     * RollerShutter and RollerShutter24H are then removed from whichever list was chosen.
     */
    private fun installationValues(
        context: Context,
        sensor: Sensor
    ): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        val values = when (sensor.deviceType) {
            DeviceType.WdcMini -> listOf(
                SecurityType.Door,
                SecurityType.Window,
                SecurityType.Zone24,
                SecurityType.Inside,
                SecurityType.Corridor,
                SecurityType.InnerCorridor
            )
            else -> {
                when (sensor.sensorType) {
                    AccessoryType.Magnet -> listOf(
                        SecurityType.ArmDisarm,
                        SecurityType.Door,
                        SecurityType.Window,
                        SecurityType.Zone24,
                        SecurityType.AlarmButton,
                        SecurityType.Inside,
                        SecurityType.Corridor,
                        SecurityType.InnerCorridor
                    )
                    else -> {
                        // The PIR check runs only for non-Magnet sensor types, since Magnet is
                        // matched first.
                        if (listOf(
                                DeviceType.PirOutdoor,
                                DeviceType.PirOutdoorV2,
                                DeviceType.PirV2,
                                DeviceType.PirSimple,
                                DeviceType.PirCombi,
                                DeviceType.PirCombiV2,
                                DeviceType.PirCam
                            ).contains(sensor.deviceType)
                        ) {
                            SecurityType.values().toList() - listOf(
                                SecurityType.Empty,
                                SecurityType.Fire,
                                SecurityType.AlarmButton
                            )
                        } else {
                            when {
                                sensor.isSiren -> {
                                    if (sensor.deviceType == DeviceType.SirenOutdoor) {
                                        SecurityType.values().toList() - SecurityType.Fire - SecurityType.ArmDisarm
                                    } else {
                                        SecurityType.values().toList() - SecurityType.Fire
                                    }
                                }
                                else -> SecurityType.values().toList()
                            }
                        }
                    }
                }
            }
        }
        (values - listOf(SecurityType.RollerShutter, SecurityType.RollerShutter24H)).forEach {
            // The description is resolved only when the type has a descriptionRes; otherwise it
            // stays null.
            hashMap[it.value] = SettingInfo(
                context.getString(it.nameRes),
                it.descriptionRes?.let { descriptionRes -> context.getString(descriptionRes) }
            )
        }
        return hashMap
    }

    /**
     * A fixed set of six location modes, the same as the WdcMini list but kept separately, used
     * only for the secondary security type.
     */
    private fun locationModesSecondaryValues(
        context: Context
    ): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        val modes = listOf(
            SecurityType.Door,
            SecurityType.Window,
            SecurityType.Zone24,
            SecurityType.Inside,
            SecurityType.Corridor,
            SecurityType.InnerCorridor
        )
        modes.forEach {
            hashMap[it.value] = SettingInfo(
                context.getString(it.nameRes),
                it.descriptionRes?.let { descriptionRes -> context.getString(descriptionRes) }
            )
        }
        return hashMap
    }

    private fun powerDeliveryValues(
        context: Context
    ): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        // One option per PowerOutputDeliveryModes value, keyed by its value.
        val deliveryModes = PowerOutputDeliveryModes.values()
        deliveryModes.forEach {
            hashMap[it.value] = SettingInfo(context.getString(it.description))
        }
        return hashMap
    }

    private fun sensitivityValues(context: Context): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        // One option per sensitivity level, labelled from its resourceString.
        DeviceStatus.SensitivityLevel.values().forEach {
            hashMap[it.value] = SettingInfo(context.getString(it.resourceString))
        }
        return hashMap
    }

    private fun violationCheckTimeValues(context: Context): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        (5..30).forEach {
            // Reuses the alarm-sound duration string, replacing {{DURATION}} (matched ignoring
            // case) with the number. For example, 12 maps to that string with 12 substituted.
            hashMap[it] = SettingInfo(
                context.getString(R.string.feature_alarm_sound_duration_state_duration)
                    .replace("{{DURATION}}", "$it", true)
            )
        }
        return hashMap
    }

    private fun violationImpulseCountValues(): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        (1..10).forEach {
            hashMap[it] = SettingInfo("$it")
        }
        return hashMap
    }

    private fun violationStrategyValues(context: Context): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        // One option per IntelligentAlarmSettings value, labelled from its description resource.
        IntelligentAlarmSettings.values().forEach {
            hashMap[it.value] = SettingInfo(context.getString(it.description))
        }
        return hashMap
    }

    /**
     * Builds options 1 to maxPhotos. The default of 5 serves as the static list; a maxPhotos below
     * 1 gives an empty range and an empty map.
     */
    private fun cameraSeriesSizeValues(maxPhotos: Int = 5): HashMap<Int, SettingInfo> {
        val hashMap = HashMap<Int, SettingInfo>()
        (1..maxPhotos).forEach {
            hashMap[it] = SettingInfo("$it")
        }
        return hashMap
    }
}
