/*
 * Builds the settings rows shown for a RalveVio extender and the radio-group dialogs that edit
 * them. getSettings returns rows that apply to the whole extender. getWdcSpecialZoneSettings
 * returns rows for one zone, and first works out which of the four usage slots in zonesUsageMap
 * that zone occupies from its offset to the lowest zone index. Each zone dialog gets an
 * IntegerSettingsDialogData that pairs a list of integer options with two lambdas. The update
 * lambda builds a sparse RalveVio holding only the extender index and one zone with one changed
 * field. The predicate compares that same field, for the same zone index, between two RalveVio
 * values. Visibility lambdas read the slot usage from whatever entity they are handed, so rows
 * show or hide as the usage changes.
 */
package org.dorbezo.mss.model

import android.content.Context

import androidx.fragment.app.DialogFragment

import app.extender.EntityLabs

import app.events.EventTextBuilder

import app.auth.DeviceType

import app.status.SecurityType

import devices.dialogfragment.EditDynamicRadioGroupDialogFragment
import devices.dialogfragment.IntegerSettingsDialogData
import devices.dialogfragment.LayoutMode

import io.reactivex.rxjava3.functions.Predicate

import org.dorbezo.mss.R

/**
 * Supplies the settings rows and edit dialogs for a RalveVio. Each dialog writes back a sparse
 * extender holding only the changed field.
 */
class RalveVioSettingsProvider : SettingsProvider<RalveVio>() {

    /**
     * Predicate for the arm/disarm input dialog. It is true when both extenders share an index and
     * the zone with this index has the same armDisarmInputMode on both sides. A zone missing on
     * both sides gives null == null, which counts as equal. A zone missing on one side compares
     * null against the other side's value.
     */
    private fun getArmDisarmInputPredicate(
        index: Int,
    ): Predicate<kotlin.Pair<RalveVio, RalveVio>> = Predicate { d ->
        val (left, right) = d
        val leftZone = left.zones?.firstOrNull { it.index == index }
        val rightZone = right.zones?.firstOrNull { it.index == index }
        left.index == right.index && leftZone?.armDisarmInputMode == rightZone?.armDisarmInputMode
    }

    /**
     * Builds the force-arm dialog for one zone. The options are every ForceArmStrategy, each with
     * a name and a description string. The update lambda captures this zone's index, so the change
     * always lands on this zone whatever entity the dialog passes in.
     */
    private fun getForceArmData(context: Context, entity: RalveVio, zone: Zone): IntegerSettingsDialogData<RalveVio> {
        // Setup dialog parameters
        val title = context.getString(R.string.feature_force_arm_strategy_title)
        val hint = context.getString(R.string.feature_force_arm_strategy_hint)
        val items = ForceArmStrategy.values().map { it.value to SettingInfo(context.getString(it.nameRes), context.getString(it.descriptionRes)) }
        // A null strategy falls back to 0, which is preselected only if some ForceArmStrategy has
        // the value 0.
        val currentValue = zone.forceArmStrategy ?: 0
        val entityPredicateChanges = getForceArmPredicate(zone.index)
        val customUpdateOfValue = { entity: RalveVio, strategy: Int -> updateForcedArm(entity, zone.index, strategy) }

        return IntegerSettingsDialogData(
            title = title,
            hint = hint,
            items = items,
            currentValue = currentValue,
            entity = entity,
            fieldName = "",
            customUpdateOfValue = customUpdateOfValue,
            customEntityPredicateChanges = entityPredicateChanges,
            contentSizeType = LayoutMode.OneScrollable,
        )
    }

    /**
     * Same shape as the arm/disarm predicate, but it compares forceArmStrategy for the zone with
     * this index.
     */
    private fun getForceArmPredicate(
        index: Int,
    ): Predicate<kotlin.Pair<RalveVio, RalveVio>> = Predicate { d ->
        val (left, right) = d
        val leftZone = left.zones?.firstOrNull { it.index == index }
        val rightZone = right.zones?.firstOrNull { it.index == index }
        left.index == right.index && leftZone?.forceArmStrategy == rightZone?.forceArmStrategy
    }

    /**
     * The group dialog works only on the first zone in list order, not the lowest index. That
     * zone's groupIndex is the current value, and its index keys both the predicate and
     * updateGroup. With no zones the current value is -1 and the predicate looks up zone -1, which
     * is absent on both sides. The result then reduces to left.index == right.index.
     */
    private fun getGroupData(context: Context, entity: RalveVio): IntegerSettingsDialogData<RalveVio> {
        // Setup dialog parameters
        val title = context.getString(R.string.base_entity_group)
        val hint = context.getString(R.string.feature_info_settings_selected_group)
        // Options are sorted ascending by group index. For example, groups with indexes 3 and 1
        // give items in the order 1, 3, whatever order groupValues' HashMap iterates in.
        val items = groupValues(context).entries.sortedBy { it.key }.map { it.key to SettingInfo(it.value) }
        val currentValue = entity.zones?.firstOrNull()?.groupIndex ?: -1
        val customUpdateOfValue = { ze: RalveVio, group: Int -> updateGroup(ze, group) }
        val entityPredicateChanges = getGroupPredicate(entity.zones?.firstOrNull()?.index ?: -1)

        return IntegerSettingsDialogData(
            title = title,
            hint = hint,
            items = items,
            currentValue = currentValue,
            entity = entity,
            fieldName = "",
            customUpdateOfValue = customUpdateOfValue,
            customEntityPredicateChanges = entityPredicateChanges,
        )
    }

    /**
     * Compares groupIndex for the zone with this index. updateGroup writes the first zone, so both
     * use the same zone only while getGroupData passes that zone's index here.
     */
    private fun getGroupPredicate(
        index: Int,
    ): Predicate<kotlin.Pair<RalveVio, RalveVio>> = Predicate { d ->
        val (left, right) = d
        val leftZone = left.zones?.firstOrNull { it.index == index }
        val rightZone = right.zones?.firstOrNull { it.index == index }
        left.index == right.index && leftZone?.groupIndex == rightZone?.groupIndex
    }

    /**
     * Compares violationImpulseCount for the zone with this index; absent zones compare as null.
     */
    private fun getImpulseCountPredicate(
        index: Int,
    ): Predicate<kotlin.Pair<RalveVio, RalveVio>> = Predicate { d ->
        val (left, right) = d
        val leftZone = left.zones?.firstOrNull { it.index == index }
        val rightZone = right.zones?.firstOrNull { it.index == index }
        left.index == right.index && leftZone?.violationImpulseCount == rightZone?.violationImpulseCount
    }

    /**
     * Compares securityType for the zone with this index; this is the field updateInstallation
     * writes.
     */
    private fun getInstallationPredicate(
        index: Int,
    ): Predicate<kotlin.Pair<RalveVio, RalveVio>> = Predicate { d ->
        val (left, right) = d
        val leftZone = left.zones?.firstOrNull { it.index == index }
        val rightZone = right.zones?.firstOrNull { it.index == index }
        left.index == right.index && leftZone?.securityType == rightZone?.securityType
    }

    /**
     * Returns a check-time row only when a zone with this index exists and already has a
     * violationCheckTime. Otherwise it returns null, which listOfNotNull in
     * getWdcSpecialZoneSettings drops. The row is visible only when this slot's usage is
     * ExternalInput and the zone's location is RollerShutter or RollerShutter24H. The dialog is
     * built from the entity and zone captured here, while visibility reads the entity passed to
     * it.
     */
    private fun getViolationCheckTimeSetting(
        context: Context,
        index: Int,
        entity: RalveVio,
        zoneType: ZoneType,
    ): SettingsObject? {
        val zone = entity.zones?.firstOrNull { it.index == index }
            ?.takeIf { it.violationCheckTime != null } ?: return null // No check time option --> exit

        return SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_violation_check_time_title), //title
            localizedValueGenerator = ViolationCheckTimeLabel(index),
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = { EditDynamicRadioGroupDialogFragment.create(getViolationChecktimeData(context, entity, zone)) },
            getVisibility = { ext ->
                val extender = ext as RalveVio
                val usageForZone = getZoneUsage(extender, zoneType) ?: ZoneUsage.Unused
                val zoneName = extender.zones?.firstOrNull { it.index == index }?.location
                usageForZone == ZoneUsage.ExternalInput && (zoneName == SecurityType.RollerShutter || zoneName == SecurityType.RollerShutter24H)
            },
        )
    }

    /**
     * Check-time dialog with the options 5 to 30. A null violationCheckTime defaults to 5, the
     * lowest option.
     */
    private fun getViolationChecktimeData(context: Context, entity: RalveVio, zone: Zone): IntegerSettingsDialogData<RalveVio> {
        // Setup dialog parameters
        val title = context.getString(R.string.feature_violation_check_time_title)
        // Entries are mapped without sorting, so the option order is the HashMap's iteration order
        // rather than an explicit ascending sort as in getGroupData.
        val items: List<kotlin.Pair<Int, SettingInfo>> = violationCheckTimeValues(context).entries.map { it.key to it.value }
        val currentValue = zone.violationCheckTime ?: 5
        val customUpdateOfValue = { entity: RalveVio, time: Int -> updateViolationChecktime(entity, zone.index, time) }
        val entityPredicateChanges = getViolationChecktimePredicate(zone.index)

        return IntegerSettingsDialogData(
            title = title,
            items = items,
            currentValue = currentValue,
            entity = entity,
            fieldName = "",
            customUpdateOfValue = customUpdateOfValue,
            customEntityPredicateChanges = entityPredicateChanges,
        )
    }

    /**
     * Compares violationCheckTime for the zone with this index.
     */
    private fun getViolationChecktimePredicate(
        index: Int,
    ): Predicate<kotlin.Pair<RalveVio, RalveVio>> = Predicate { d ->
        val (left, right) = d
        val leftZone = left.zones?.firstOrNull { it.index == index }
        val rightZone = right.zones?.firstOrNull { it.index == index }
        left.index == right.index && leftZone?.violationCheckTime == rightZone?.violationCheckTime
    }

    /**
     * Impulse-count dialog with the options 1 to 10. A null count defaults to 1, the lowest
     * option, and the update lambda writes violationImpulseCount on this zone only.
     */
    private fun getViolationImpulseCountData(context: Context, entity: RalveVio, zone: Zone): IntegerSettingsDialogData<RalveVio> {
        // Setup dialog parameters
        val title = context.getString(R.string.feature_violation_impulse_count_title)
        // As with check time, the options come straight from the HashMap entries with no sort.
        val items: List<kotlin.Pair<Int, SettingInfo>> = violationImpulseCountValues().entries.map { it.key to it.value }
        val currentValue = zone.violationImpulseCount ?: 1
        val customUpdateOfValue = { entity: RalveVio, count: Int -> updateImpulseCount(entity, zone.index, count) }
        val entityPredicateChanges = getImpulseCountPredicate(zone.index)

        return IntegerSettingsDialogData(
            title = title,
            items = items,
            currentValue = currentValue,
            entity = entity,
            fieldName = "",
            customUpdateOfValue = customUpdateOfValue,
            customEntityPredicateChanges = entityPredicateChanges,
        )
    }

    /**
     * Mirrors getViolationCheckTimeSetting for violationImpulseCount: the row exists only when the
     * field is non-null and uses the same visibility condition. When both fields are present, the
     * two rows show and hide together.
     */
    private fun getViolationImpulseCountSetting(context: Context, index: Int, entity: RalveVio, zoneType: ZoneType): SettingsObject? {
        val zone = entity.zones?.firstOrNull { it.index == index }
            ?.takeIf { it.violationImpulseCount != null }
            ?: return null

        return SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_violation_impulse_count_title), //title
            localizedValueGenerator = ViolationImpulseCountLabel(index),
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = { EditDynamicRadioGroupDialogFragment.create(getViolationImpulseCountData(context, entity, zone)) },
            getVisibility = { ext ->
                val extender = ext as RalveVio
                val usageForZone = getZoneUsage(extender, zoneType) ?: ZoneUsage.Unused
                val zoneName = extender.zones?.firstOrNull { it.index == index }?.location
                usageForZone == ZoneUsage.ExternalInput && (zoneName == SecurityType.RollerShutter || zoneName == SecurityType.RollerShutter24H)
            },
        )
    }

    /**
     * Builds the dialog that picks the usage for one of the four zone slots. Each slot's stored
     * value is matched against ZoneUsage, and a missing map or unmatched value becomes Unused.
     * Changes are detected by comparing this slot's usage, not a zone field.
     */
    private fun getWdcPlusZoneReactionDialog(context: Context, entity: RalveVio, zoneType: ZoneType, zone: Zone): DialogFragment {
        val firstZoneUsage = ZoneUsage.values().find { it.value == entity.zonesUsageMap?.firstZoneUsage } ?: ZoneUsage.Unused
        val secondZoneUsage = ZoneUsage.values().find { it.value == entity.zonesUsageMap?.secondZoneUsage } ?: ZoneUsage.Unused
        val thirdZoneUsage = ZoneUsage.values().find { it.value == entity.zonesUsageMap?.thirdZoneUsage } ?: ZoneUsage.Unused
        val fourthZoneUsage = ZoneUsage.values().find { it.value == entity.zonesUsageMap?.fourthZoneUsage } ?: ZoneUsage.Unused

        val currentZoneUsage = getZoneUsage(entity, zoneType) ?: ZoneUsage.Unused

        // blockedValues holds the candidates before other slots' usages are removed:
        // ZoneUsage.valuesWithoutKick() for WdcPlus, and every ZoneUsage for any other device
        // type.
        val blockedValues = when(entity.deviceType) {
            DeviceType.WdcPlus -> ZoneUsage.valuesWithoutKick().toSet()
            else -> ZoneUsage.values().toSet()
        }

        // Usages already taken by the other zones are not offered; Unused always stays available
        val zoneUsageValues = blockedValues.minus(
            when (zoneType) {
                // Example: for slot Second with First=ExternalInput, Third=Unused and
                // Fourth=Unused, ExternalInput and Unused are removed and then Unused is added
                // back. Since toSet, minus and plus keep insertion order, Unused moves to the end
                // of the items whenever another slot held it. If another slot holds the same usage
                // as this slot, that usage is removed too, so the current value is missing from
                // the items unless it is Unused.
                ZoneType.First -> setOf(secondZoneUsage, thirdZoneUsage, fourthZoneUsage)
                ZoneType.Second -> setOf(firstZoneUsage, thirdZoneUsage, fourthZoneUsage)
                ZoneType.Third -> setOf(firstZoneUsage, secondZoneUsage, fourthZoneUsage)
                ZoneType.Fourth -> setOf(firstZoneUsage, secondZoneUsage, thirdZoneUsage)
            }
        ).plus(ZoneUsage.Unused)
        // The dialog title is the zone's built name rather than a fixed string resource.
        val title = zone.buildName(context)
        val items = zoneUsageValues.map { it.value to SettingInfo(context.getString(it.nameRes)) }
        val currentValue = currentZoneUsage.value
        // Unlike the other dialogs, the update step is an object given the slot, this provider and
        // the zone, not an inline lambda.
        val customSetter = WdcPlusZoneReactionUpdater(zoneType, this, zone)
        // Compares the usage stored for this slot in zonesUsageMap. Two unmatched or missing
        // values are both null and count as equal.
        val entityPredicateChanges = Predicate<kotlin.Pair<RalveVio, RalveVio>> { d ->
            val (left, right) = d
            val leftUsage = getZoneUsage(left, zoneType)
            val rightUsage = getZoneUsage(right, zoneType)
            left.index == right.index && leftUsage == rightUsage
        }

        return EditDynamicRadioGroupDialogFragment.create(
            IntegerSettingsDialogData(
                title = title,
                items = items,
                currentValue = currentValue,
                entity = entity,
                fieldName = "",
                customUpdateOfValue = customSetter,
                customEntityPredicateChanges = entityPredicateChanges,
                contentSizeType = LayoutMode.WrapContent,
            )
        )
    }

    /**
     * Arm/disarm input dialog. It offers every ArmDisarmInputMode with a name only, and a null
     * mode defaults to 0.
     */
    private fun getZoneArmDisarmInputData(context: Context, entity: RalveVio, zone: Zone): IntegerSettingsDialogData<RalveVio> {
        // Setup dialog parameters
        val title = context.getString(R.string.feature_quarizo_panic_button_work_mode_header)
        // The same option list is repeated as valuesWithNamesDescriptions on the
        // armDisarmInputMode row in getWdcSpecialZoneSettings.
        val items: List<Pair<Int, SettingInfo>> = ArmDisarmInputMode.values().map { it.value to SettingInfo(context.getString(it.nameRes)) }
        val currentValue = zone.armDisarmInputMode ?: 0
        val customUpdateOfValue = { entity: RalveVio, value: Int -> updateArmDisarmInput(entity, zone.index, value) }
        val entityPredicateChanges = getArmDisarmInputPredicate(zone.index)

        return IntegerSettingsDialogData(
            title = title,
            items = items,
            currentValue = currentValue,
            entity = entity,
            fieldName = "",
            customUpdateOfValue = customUpdateOfValue,
            customEntityPredicateChanges = entityPredicateChanges,
        )
    }

    /**
     * Installation dialog. Its options depend on device type and zone through installationValues,
     * a null securityType defaults to 0, and the result is written to securityType.
     */
    private fun getZoneInstallationData(context: Context, entity: RalveVio, zone: Zone): IntegerSettingsDialogData<RalveVio> {
        // Setup dialog parameters
        val title = context.getString(R.string.feature_security_type_title_default)
        val items = installationValues(context, entity, zone)
        val currentValue = zone.securityType ?: 0
        val customUpdateOfValue = { entity: RalveVio, value: Int -> updateInstallation(entity, zone.index, value) }
        val entityPredicateChanges = getInstallationPredicate(zone.index)

        return IntegerSettingsDialogData(
            title = title,
            items = items,
            currentValue = currentValue,
            entity = entity,
            fieldName = "",
            customUpdateOfValue = customUpdateOfValue,
            customEntityPredicateChanges = entityPredicateChanges,
        )
    }

    /**
     * Resolves a Zone to its slot from its offset to the lowest zone index, then reads that slot's
     * usage. Example: with zone indexes 4, 5, 6 and 7, zone 6 has offset 2 and maps to Third. Zone
     * 9 (offset 5), or any negative offset, falls to First. At least one zone is required, since
     * first() throws NoSuchElementException on an empty list.
     */
    private fun getZoneUsage(extender: RalveVio, zone: Zone): ZoneUsage? {
        val zoneList = extender.zones?.sortedBy { it.index } ?: emptyList()
        val zoneOrder = zone.index - zoneList.first().index

        val zoneType = when (zoneOrder) {
            1 -> ZoneType.Second
            2 -> ZoneType.Third
            3 -> ZoneType.Fourth
            else -> ZoneType.First
        }

        return getZoneUsage(extender, zoneType)
    }

    /**
     * Maps each group in EntityLabs.groups by index to its name, using
     * EventTextBuilder.getGroupLabel when the name is null or blank. If two groups share an index,
     * the later one wins. The !! is reached only after isNullOrBlank returned false, so the name
     * is non-null there.
     */
    private fun groupValues(context: Context): HashMap<Int, String> {
        val retval = hashMapOf<Int, String>()
        for (it in EntityLabs.groups) {
            retval[it.index] = if (it.name.isNullOrBlank()) EventTextBuilder.getGroupLabel(context, it.index) else it.name!!
        }

        return retval
    }

    /**
     * Two options, 0 and 1, used only by the indicationType row in getSettings.
     */
    private fun indicationValues(context: Context): HashMap<Int, SettingInfo> {
        val items = listOf(
            0 to SettingInfo(context.getString(R.string.feature_panel_user_call_on_alarm_off)),
            1 to SettingInfo(context.getString(R.string.feature_panel_user_call_on_alarm_on)),
        )
        // The spread turns the list of pairs into vararg arguments for hashMapOf.
        return hashMapOf(*items.toTypedArray())
    }

    /**
     * Builds the installation options. mutableSetOf keeps insertion order and ignores repeats, so
     * each type appears at most once. Traces: a Multiplexer gets the base seven plus ArmDisarm,
     * AlarmButton and Fire, 10 in all. A WdcPlus whose zone has both violation fields set gets the
     * base seven plus ArmDisarm, AlarmButton and both roller-shutter types, 11 in all. A WdcUni
     * gets only the base seven unless its slot usage is ExternalInput.
     */
    private fun installationValues(context: Context, extender: RalveVio, zone: Zone): List<Pair<Int, SettingInfo>> {
        val result = mutableSetOf(
            SecurityType.Empty,
            SecurityType.Door,
            SecurityType.Window,
            SecurityType.Zone24,
            SecurityType.Inside,
            SecurityType.Corridor,
            SecurityType.InnerCorridor,
        )

        if (extender.deviceType != DeviceType.WdcUni) {
            result.addAll(listOf(
                SecurityType.ArmDisarm,
                SecurityType.AlarmButton,
            ))
        }

        if (extender.deviceType == DeviceType.Multiplexer) {
            result.add(SecurityType.Fire)
        }

        // Roller-shutter types need both violation fields non-null on a Wireport or WdcPlus. Those
        // same two fields decide whether the impulse-count and check-time rows exist at all.
        if (zone.violationImpulseCount != null && zone.violationCheckTime != null &&
            (extender.deviceType == DeviceType.Wireport || extender.deviceType == DeviceType.WdcPlus)) {
            result.addAll(
                listOf(
                    SecurityType.RollerShutter, SecurityType.RollerShutter24H
                )
            )
        }

        // The && short-circuits, so getZoneUsage, which needs at least one zone, runs only for
        // WdcUni extenders.
        if (extender.deviceType == DeviceType.WdcUni && getZoneUsage(extender, zone) == ZoneUsage.ExternalInput) {
            result.addAll(
                listOf(
                    SecurityType.ArmDisarm,
                    SecurityType.AlarmButton,
                    SecurityType.RollerShutter,
                    SecurityType.RollerShutter24H,
                )
            )
        }

        // The description is optional; a type without descriptionRes gets a null description.
        return result
            .map { it.value to SettingInfo(context.getString(it.nameRes), it.descriptionRes?.let { res -> context.getString(res) }) }
    }

    /**
     * The result carries only the extender index and one zone with one field set. All other Zone
     * and RalveVio fields keep their constructor defaults.
     */
    private fun updateArmDisarmInput(extender: RalveVio, zoneIndex: Int, inputMode: Int): RalveVio =
        RalveVio(index = extender.index, zones = listOf(Zone(index = zoneIndex, armDisarmInputMode = inputMode)))

    /**
     * Sparse update carrying only the extender index and one zone with forceArmStrategy set.
     */
    private fun updateForcedArm(extender: RalveVio, zoneIndex: Int, strategy: Int): RalveVio =
        RalveVio(index = extender.index, zones = listOf(Zone(index = zoneIndex, forceArmStrategy = strategy)))

    /**
     * Takes no zone index: it targets the first zone in list order, or zone -1 when the extender
     * has no zones, matching getGroupData's choice of zone.
     */
    internal fun updateGroup(extender: RalveVio, group: Int): RalveVio =
        RalveVio(index = extender.index, zones = listOf(Zone(index = extender.zones?.firstOrNull()?.index ?: -1, groupIndex = group)))

    /**
     * Sparse update of violationImpulseCount on the given zone.
     */
    private fun updateImpulseCount(extender: RalveVio, zoneIndex: Int, count: Int): RalveVio =
        RalveVio(index = extender.index, zones = listOf(Zone(index = zoneIndex, violationImpulseCount = count)))

    /**
     * Sparse update of securityType on the given zone; the parameter named apply is the chosen
     * option value.
     */
    internal fun updateInstallation(extender: RalveVio, zoneIndex: Int, apply: Int): RalveVio =
        RalveVio(index = extender.index, zones = listOf(Zone(index = zoneIndex, securityType = apply)))

    /**
     * Sparse update of violationCheckTime on the given zone.
     */
    private fun updateViolationChecktime(entity: RalveVio, zoneIndex: Int, time: Int): RalveVio =
        RalveVio(index = entity.index, zones = listOf(Zone(index = zoneIndex, violationCheckTime = time)))

    /**
     * Builds 26 options, keys 5 through 30. Each label is the duration template with {{DURATION}}
     * replaced case-insensitively, so key 12 gets the text 12 in place of the placeholder.
     */
    private fun violationCheckTimeValues(context: Context): HashMap<Int, SettingInfo> {
        val retval = hashMapOf<Int, SettingInfo>()
        for (c in 5..30) {
            retval[c] = SettingInfo(
                context.getString(R.string.feature_alarm_sound_duration_state_duration).replace("{{DURATION}}", "$c", true)
            )
        }

        return retval
    }

    /**
     * Ten options, keys 1 through 10, each labelled with its own number as text.
     */
    private fun violationImpulseCountValues(): HashMap<Int, SettingInfo> {
        val retval = hashMapOf<Int, SettingInfo>()
        for (c in 1..10) {
            retval[c] = SettingInfo("$c")
        }

        return retval
    }

    /**
     * Builds the rows for the zone with the given index. Some lambdas re-read the entity handed to
     * them later. Others capture entity and zone from this call: the violation rows' dialogs, the
     * installation valueColor, and the name row. Rows built from optional fields are null when the
     * field is null at build time, and listOfNotNull drops them.
     */
    fun getWdcSpecialZoneSettings(context: Context, entity: RalveVio, index: Int): List<SettingsObject> {
        val zoneList = entity.zones?.sortedBy { it.index } ?: emptyList()
        // Same offset rule as the Zone overload: offsets 1 to 3 map to Second through Fourth, and
        // every other offset yields First. first() throws when the extender has no zones.
        val zoneOrder = index - zoneList.first().index

        val zoneType = when (zoneOrder) {
            1 -> ZoneType.Second
            2 -> ZoneType.Third
            3 -> ZoneType.Fourth
            else -> ZoneType.First
        }

        // The value label re-reads this slot's usage from the entity passed in, showing Unused for
        // a missing or unmatched value. The fragment looks the zone up by index in that same
        // entity.
        val zoneReactionType = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_zone_reaction_type), //title
            localizedValueGenerator = { ext ->
                val usage = getZoneUsage(ext as RalveVio, zoneType) ?: ZoneUsage.Unused
                context.getString(usage.nameRes)
            },
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = { ze ->
                val extender = ze as RalveVio
                val zone = extender.zones?.firstOrNull { it.index == index } ?: Zone(index = -1)
                getWdcPlusZoneReactionDialog(context, extender, zoneType, zone)
            },
        )

        // first with a predicate throws NoSuchElementException when no zone has this index, unlike
        // getZone below, which falls back to Zone(index = -1).
        val zone = zoneList.first { it.index == index }

        // A blank or null zone name shows the "none" text in orange; otherwise the name itself is
        // the title and no title color is set.
        val name = SettingsObject(
            fieldName = "",
            title = if (zone.name.isNullOrBlank()) context.getString(R.string.feature_device_name_none) else zone.name.toString(), //title
            localizedValueGenerator = ZoneNamePinCodeText(zone, context),
            titleColor = if (zone.name.isNullOrBlank()) R.color.orange else null,
            type = SettingType.Special,
            valuesWithNamesDescriptions = emptyMap(),
            specialFragment = ZoneNameDialog(context, zone),
        )

        // Local helper that captures index and finds the zone in whichever entity a row lambda
        // receives, so dialogs edit the current entity rather than the build-time one.
        fun getZone(ze: Entity): Zone {
            val extender = ze as RalveVio
            return extender.zones?.firstOrNull { it.index == index } ?: Zone(index = -1)
        }

        // Visible unless this slot's usage is Unused; a null usage is coerced to Unused and hidden
        // too. valueColor is computed once from the build-time entity and is yellowIssue only when
        // the zone's location is SecurityType.Empty.
        val installation = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_security_type_title_default),
            localizedValueGenerator = InstallationLocationText(context, index),
            valueColor = entity.zones?.firstOrNull { it.index == index }?.location?.takeIf { it == SecurityType.Empty }?.let { R.color.yellowIssue },
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = { ze -> EditDynamicRadioGroupDialogFragment.create(getZoneInstallationData(context, ze as RalveVio, getZone(ze))) },
            getVisibility = { ze ->
                val extender = ze as RalveVio
                (getZoneUsage(extender, zoneType) ?: ZoneUsage.Unused) != ZoneUsage.Unused
            },
        )

        // Exists only when the build-time zone has a non-null armDisarmInputMode, and visibility
        // is delegated to ArmDisarmFlag for this index. Unlike the other Special rows here, it
        // also carries its options inline.
        val armDisarmInputMode = zone.armDisarmInputMode?.let {
            SettingsObject(
                fieldName = "",
                title = context.getString(R.string.feature_quarizo_panic_button_work_mode_header),
                localizedValueGenerator = ArmDisarmInputModeLabel(index, context),
                type = SettingType.Special,
                specialFragment = { ze -> EditDynamicRadioGroupDialogFragment.create(getZoneArmDisarmInputData(context, ze as RalveVio, getZone(ze))) },
                getVisibility = ArmDisarmFlag(index),
                valuesWithNamesDescriptions = ArmDisarmInputMode.values().map { it.value to SettingInfo(context.getString(it.nameRes)) }.toMap(),
            )
        }

        // The four entry and exit delay rows are always created. Each delegates its label, dialog
        // and visibility to an object built with this zone index.
        val entryDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_entry),
            localizedValueGenerator = EntryDelayLabel(context, index),
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = EntryDelayDialogProvider(index),
            getVisibility = EntryDelayIsDoorZone(index),
        )

        val exitDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_exit),
            localizedValueGenerator = ExitDelayLabel(context, index),
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = ExitDelayDialogProvider(index),
            getVisibility = ExitDelayIsDoorZone(index),
        )

        // Arm-stay counterpart of the entry delay row, with the same index-based delegation.
        val entryStayDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_arm_stay_entry),
            localizedValueGenerator = EntryStayDelayLabel(context, index),
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = EntryStayDelayDialogProvider(index),
            getVisibility = EntryStayDelayIsDoorZone(index),
        )

        // Arm-stay counterpart of the exit delay row.
        val exitStayDelay = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_entry_exit_time_title_arm_stay_exit),
            localizedValueGenerator = ExitStayDelayLabel(context, index),
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = ExitStayDelayDialogProvider(index),
            getVisibility = ExitStayDelayIsDoorZone(index),
        )

        // Set incline angle only for sensors with INCLINE_SENSOR zone usage type
        val inclineAngleThreshold = entity.inclineAngleThreshold?.let { inclineAngle ->
            SettingsObject(
                fieldName = "inclineAngleThreshold",
                title = context.getString(R.string.feature_incline_angle_threshold_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = (5..25 step 5).map { it to SettingInfo("${it}°") }.toMap(),
                hint = context.getString(R.string.feature_incline_angle_threshold_comment),
                contentSizeType = LayoutMode.WrapContent,
                getVisibility = { (getZoneUsage(it as RalveVio, zoneType) ?: ZoneUsage.Unused) == ZoneUsage.InclineSensor },
            )
        }

        // Set incline check time only for sensors with INCLINE_SENSOR zone usage type
        val inclineAngleCheckTime = entity.inclineAngleCheckTime?.let { inclineCheckTime ->
            SettingsObject(
                fieldName = "inclineAngleCheckTime",
                title = context.getString(R.string.feature_incline_angle_check_time_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = (5..30 step 5).map { it to SettingInfo(context.getString(R.string.feature_time_seconds).replace("{{VALUE}}", "$it")) }.toMap(),
                hint = context.getString(R.string.feature_incline_angle_check_time_comment),
                contentSizeType = LayoutMode.WrapContent,
                getVisibility = { (getZoneUsage(it as RalveVio, zoneType) ?: ZoneUsage.Unused) == ZoneUsage.InclineSensor },
            )
        }

        // Kick rows exist only when the extender field is non-null and show only when this slot's
        // usage is KickSensor. Like the incline rows above (5 to 25 degrees and 5 to 30 in steps
        // of 5), they are RadioButton rows that name an extender field and carry inline options
        // instead of a custom fragment.
        val kickReaction = entity.kickReaction?.let {
            SettingsObject(
                fieldName = "kickReaction",
                title = context.getString(R.string.feature_kick_sensor_reaction_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = KickReaction.values().map { it.value to SettingInfo(context.getString(it.nameRes)) }.toMap(),
                contentSizeType = LayoutMode.WrapContent,
                getVisibility = { (getZoneUsage(it as RalveVio, zoneType) ?: ZoneUsage.Unused) == ZoneUsage.KickSensor },
            )
        }

        // Same pattern as kickReaction, with options from every KickSensitivity.
        val kickSensitivity = entity.kickSensitivity?.let {
            SettingsObject(
                fieldName = "kickSensitivity",
                title = context.getString(R.string.feature_kick_sensor_sensitivity_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = KickSensitivity.values().map { it.value to SettingInfo(context.getString(it.nameRes)) }.toMap(),
                contentSizeType = LayoutMode.WrapContent,
                getVisibility = { (getZoneUsage(it as RalveVio, zoneType) ?: ZoneUsage.Unused) == ZoneUsage.KickSensor },
            )
        }

        // Always created and shown for any usage except InclineSensor. The usage is not coerced
        // here, so a null (unmatched) usage also leaves the row visible.
        val forceArmStrategy = SettingsObject(
            fieldName = "",
            title = context.getString(R.string.feature_force_arm_strategy_title),
            localizedValueGenerator = ForceArmStrategyText(index, context),
            type = SettingType.Special,
            valuesWithNamesDescriptions = hashMapOf(),
            specialFragment = { ze -> EditDynamicRadioGroupDialogFragment.create(getForceArmData(context, ze as RalveVio, getZone(ze))) },
            hint = context.getString(R.string.feature_force_arm_strategy_hint),
            getVisibility = { getZoneUsage(it as RalveVio, zoneType) != ZoneUsage.InclineSensor },
        )
        // This list fixes the order of rows on screen. The two violation rows are built at this
        // point and may be null, and listOfNotNull removes every null row.
        return listOfNotNull(
            name,
            zoneReactionType,
            installation,
            armDisarmInputMode,
            entryDelay,
            exitDelay,
            entryStayDelay,
            exitStayDelay,
            inclineAngleThreshold,
            inclineAngleCheckTime,
            kickReaction,
            kickSensitivity,
            getViolationImpulseCountSetting(context, index, entity, zoneType),
            getViolationCheckTimeSetting(context, index, entity, zoneType),
            forceArmStrategy,
        )
    }

    /**
     * Builds the rows for the whole extender. Each optional field produces a row only when it is
     * non-null on the entity given here. The group row depends on isSpecialWdc instead, and the
     * zone-resistance row also needs a Multiplexer.
     */
    override fun getSettings(context: Context, entity: RalveVio): List<SettingsObject> {
        val disableTamper = entity.tamperDisabled?.let { _ ->
            SettingsObject(
                fieldName = "tamperDisabled",
                title = context.getString(R.string.feature_special_settings_disable_tamper),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = hashMapOf(
                    0 to SettingInfo(context.getString(R.string.feature_arm_confirmation_state_no)),
                    1 to SettingInfo(context.getString(R.string.feature_arm_confirmation_state_yes)),
                ),
                contentSizeType = LayoutMode.WrapContent,
                hint = context.getString(R.string.feature_info_special_settings_disable_tamper),
            )
        }

        // The group dialog is built from the entity captured in this call, not from an entity
        // passed to the row later.
        val group = if (!entity.isSpecialWdc) {
            null
        } else {
            SettingsObject(
                fieldName = "",
                title = context.getString(R.string.base_entity_group),
                localizedValueGenerator = GroupLabel(context),
                type = SettingType.Special,
                valuesWithNamesDescriptions = hashMapOf(),
                specialFragment = { EditDynamicRadioGroupDialogFragment.create(getGroupData(context, entity)) },
            )
        }

        // Plain 0/1 choice written to linkAlarmDisabled, shown without a hint.
        val disableLinkAlarm = entity.linkAlarmDisabled?.let { _ ->
            SettingsObject(
                fieldName = "linkAlarmDisabled",
                title = context.getString(R.string.feature_special_settings_disable_link_alarm),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = hashMapOf(
                    0 to SettingInfo(context.getString(R.string.feature_company_state_no)),
                    1 to SettingInfo(context.getString(R.string.feature_company_state_yes)),
                ),
                contentSizeType = LayoutMode.WrapContent,
            )
        }

        // A non-null zonesResistance is still dropped unless the device is a Multiplexer. The
        // stored value is the map key: choosing "2.2 kΩ" stores 22, and 0 is the no-EOL option.
        val zonesResistance = entity.zonesResistance?.takeIf {
            entity.deviceType == DeviceType.Multiplexer
        }?.let { _ ->
            SettingsObject(
                fieldName = "zonesResistance",
                title = context.getString(R.string.feature_zones_resistance_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = hashMapOf(
                    0 to SettingInfo(context.getString(R.string.feature_zones_resistance_no_eol_title)),
                    10 to SettingInfo("1.0 kΩ"),
                    12 to SettingInfo("1.2 kΩ"),
                    20 to SettingInfo("2.0 kΩ"),
                    22 to SettingInfo("2.2 kΩ"),
                    27 to SettingInfo("2.7 kΩ"),
                    36 to SettingInfo("3.6 kΩ"),
                    43 to SettingInfo("4.3 kΩ"),
                    47 to SettingInfo("4.7 kΩ"),
                    56 to SettingInfo("5.6 kΩ")
                )
            )
        }

        // Three options, 0 to 2. Whether the row is visible is decided by
        // PowerOutputDeliveryFilter.
        val powerOutputDeliveryMode = entity.powerDeliveryMode?.let {
            SettingsObject(
                fieldName = "powerDeliveryMode",
                title = context.getString(R.string.feature_power_delivery_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = hashMapOf(
                    0 to SettingInfo(context.getString(R.string.feature_power_delivery_state_disabled)),
                    1 to SettingInfo(context.getString(R.string.feature_power_delivery_state_enabled_on_arm)),
                    2 to SettingInfo(context.getString(R.string.feature_power_delivery_state_enabled_always)),
                ),
                getVisibility = PowerOutputDeliveryFilter,
            )
        }

        // Option 0 is labelled NC followed by the default marker string in parentheses, and option
        // 1 is labelled NO. Visibility is decided by InputsBehaviourFilter.
        val inputsBehaviour = entity.inputsBehaviour?.let {
            SettingsObject(
                fieldName = "inputsBehaviour",
                title = context.getString(R.string.feature_input_operation_mode_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = hashMapOf(
                    0 to SettingInfo("NC (${context.getString(R.string.feature_user_email_language_default)})"),
                    1 to SettingInfo("NO"),
                ),
                getVisibility = InputsBehaviourFilter,
                contentSizeType = LayoutMode.WrapContent,
            )
        }

        // Options come from indicationValues, keys 0 and 1.
        val indicationType = entity.indicationType?.let { _ ->
            SettingsObject(
                fieldName = "indicationType",
                title = context.getString(R.string.feature_indication_title),
                type = SettingType.RadioButton,
                valuesWithNamesDescriptions = indicationValues(context),
                contentSizeType = LayoutMode.WrapContent,
            )
        }

        // The returned order differs from the declaration order: indicationType comes third and
        // disableLinkAlarm last.
        return listOfNotNull<SettingsObject>(
            disableTamper,
            group,
            indicationType,
            zonesResistance,
            powerOutputDeliveryMode,
            inputsBehaviour,
            disableLinkAlarm,
        )
    }

    /**
     * Reads the stored usage value for the slot and matches it to a ZoneUsage. It returns null
     * when the map is missing, the field is null or no ZoneUsage has that value; most callers turn
     * null into Unused.
     */
    private fun getZoneUsage(extender: RalveVio, zoneType: ZoneType): ZoneUsage? {
        val usageValue = when (zoneType) {
            ZoneType.First -> extender.zonesUsageMap?.firstZoneUsage
            ZoneType.Second -> extender.zonesUsageMap?.secondZoneUsage
            ZoneType.Third -> extender.zonesUsageMap?.thirdZoneUsage
            ZoneType.Fourth -> extender.zonesUsageMap?.fourthZoneUsage
        }

        return ZoneUsage.values().firstOrNull { zoneUsage ->
            zoneUsage.value == usageValue
        }
    }
}
