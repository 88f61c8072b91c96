/*
 * Compose helpers for an air raid alarm region dialog, built on shared MutableState objects for
 * the chosen region, area and district, their option lists and a dropdown expanded flag.
 * RegionDropdownBox draws the read-only region field and its menu. Picking a different region
 * there clears the area and district levels and their lists. RegionStateUpdater fills those levels
 * from a region's first children, using a renamed copy as the "all" entry when a level has none.
 * The remaining callables forward events to EditAirRaidAlarmRegionDialogFragment to apply or reset
 * a selected region id or select an entity.
 */
package devices.dialogfragment

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.RegionViewModel

/**
 * Collapses the dropdown by clearing the shared expanded flag that the menu and trailing icon
 * read.
 */
private class CloseSearchAction(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}

private class SearchIconContent(private val expanded: MutableState<Boolean>) {
    @Composable
    fun content() {
        // The arrow icon is redrawn from the same expanded state, so it flips whenever that state
        // changes.
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
    }
}

private object NoOpQueryCallback {
    /**
     * The query is ignored, so typing changes no state.
     */
    fun onTextChanged(query: String) {
    }
}

private class ToggleSelectionHandler(
    private val onOpen: () -> Unit,
    private val region: MutableState<RegionViewModel?>,
    private val flag: MutableState<Boolean>
) {
    /**
     * The incoming value is not read: the flag flips from its own current value. It only flips
     * while a region is selected, and onOpen runs only on a false-to-true change.
     */
    fun onToggle(value: Boolean) {
        if (region.value != null) {
            flag.value = !flag.value
            if (flag.value) {
                onOpen()
            }
        }
    }
}

private class RegionDropdownBox(
    private val colors: TextFieldColors,
    private val expanded: MutableState<Boolean>,
    private val selectedRegion: MutableState<RegionViewModel?>,
    private val regions: MutableState<List<RegionViewModel>?>,
    private val onSelectedIdChanged: (Int?) -> Unit,
    private val onSelectionChanged: () -> Unit,
    private val areaState: MutableState<RegionViewModel?>,
    private val districtState: MutableState<RegionViewModel?>,
    private val areaListState: MutableState<List<RegionViewModel>?>,
    private val districtListState: MutableState<List<RegionViewModel>?>,
    private val selectionChanged: MutableState<Boolean>
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun content(scope: ExposedDropdownMenuBoxScope) {
        // The field is disabled and read-only, so the value only changes through menu clicks; with
        // no region selected it shows an empty string.
        TextField(
            value = selectedRegion.value?.regionName ?: "",
            onValueChange = {},
            enabled = false,
            readOnly = true,
            label = AirRaidRegionComposables.getLambda1(),
            placeholder = AirRaidRegionComposables.getLambda2(),
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = expanded.value
                )
            },
            isError = false,
            colors = colors,
            modifier = Modifier.fillMaxWidth()
        )
        scope.ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            }
        ) {
            // A null list renders no menu items.
            regions.value?.forEach { region ->
                DropdownMenuItem(
                    onClick = {
                        if (selectedRegion.value?.regionId != region.regionId) {
                            selectedRegion.value = region
                            areaState.value = null
                            districtState.value = null
                            areaListState.value = null
                            districtListState.value = null
                            onSelectedIdChanged(null)
                            onSelectionChanged()
                            selectionChanged.value = true
                        }
                        expanded.value = false
                    }
                ) {
                    Text(region.regionName ?: "")
                }
            }
        }
    }
}

private class RegionListConsumer(private val regions: MutableState<List<RegionViewModel>?>) {
    /**
     * Replacing the whole list makes the dropdown recompose with the new entries.
     */
    fun onRegionsLoaded(regionList: List<RegionViewModel>) {
        regions.value = regionList
    }
}

private class RegionStateUpdater(
    private val context: Context,
    private val selectedRegion: MutableState<RegionViewModel?>,
    private val areaState: MutableState<RegionViewModel?>,
    private val districtState: MutableState<RegionViewModel?>
) {
    fun onRegionSelected(state: RegionViewModel) {
        selectedRegion.value = state
        // Area and district default to the first entry at each child level.
        areaState.value = selectedRegion.value?.regionChildIds?.firstOrNull()
        districtState.value = areaState.value?.regionChildIds?.firstOrNull()
        // Example: a region with no children gets an area that is its own copy, renamed to the
        // "all regions" string, and district stays null. If the area exists but has no children,
        // district becomes a renamed copy of the area instead.
        if (areaState.value == null) {
            areaState.value = selectedRegion.value?.copy(
                regionName = context.getString(
                    R.string.feature_air_raid_alarms_region_all
                )
            )
        } else if (districtState.value == null) {
            districtState.value = areaState.value?.copy(
                regionName = context.getString(
                    R.string.feature_air_raid_alarms_district_all
                )
            )
        }
    }
}

private class ApplyRegionOption(
    private val enabled: Boolean,
    private val fragment: EditAirRaidAlarmRegionDialogFragment,
    private val optionId: Int?
) : () -> Unit {
    override fun invoke() {
        if (enabled) {
            // A null optionId falls back to the fragment's current selectedRegionId.
            fragment.applySelectedRegionId(optionId ?: fragment.selectedRegionId)
        }
    }
}

private class SelectedRegionReset(
    private val regionId: Int?,
    private val fragment: EditAirRaidAlarmRegionDialogFragment
) : () -> Unit {
    override fun invoke() {
        // Only the ids -1 and 0 trigger a reset; those values are stored as null.
        if (regionId == null || regionId != -1) {
            if (regionId == null || regionId != 0) {
                return
            }
        }
        // Example: regionId 0 with fragment.selectedRegionId 12 sets the state to 12; if
        // selectedRegionId is -1 or 0, the state becomes null.
        fragment.selectedRegionIdState.value =
            if (fragment.selectedRegionId != -1 &&
                fragment.selectedRegionId != 0
            ) {
                fragment.selectedRegionId
            } else {
                null
            }
    }
}

private class EntitySelection(
    private val fragment: EditAirRaidAlarmRegionDialogFragment,
    private val entity: Entity
) : () -> Unit {
    override fun invoke() {
        // Runs the selection later, when invoked as a click callback, with the entity captured at
        // construction.
        fragment.selectEntity(entity)
    }
}
