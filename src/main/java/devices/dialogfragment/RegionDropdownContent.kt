/*
 * Draws a read-only region field and an exposed dropdown of regions, sharing its MutableState
 * holders with the caller. The field shows displayRegion and is enabled by selectedRegion.
 * Clicking a region other than the displayed one updates displayRegion and clears pendingRegion
 * and filteredRegions. It then either reports the selected id, or reports null, calls onDismiss
 * and sets searchActive. Every click closes the menu. composeRegionDropdown must be called inside
 * an ExposedDropdownMenuBox, whose scope it takes.
 */
package devices.dialogfragment

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.dorbezo.mss.model.RegionViewModel

/**
 * Read-only region field with its dropdown list, shown inside an ExposedDropdownMenuBox.
 * The field is enabled once a region has been selected.
 */
@OptIn(ExperimentalMaterialApi::class)
class RegionDropdownContent(
    private val colors: TextFieldColors,
    private val expanded: MutableState<Boolean>,
    private val selectedRegion: MutableState<RegionViewModel?>,
    private val displayRegion: MutableState<RegionViewModel?>,
    private val regions: MutableState<List<RegionViewModel>?>,
    private val onRegionSelected: (Int?) -> Unit,
    private val onDismiss: () -> Unit,
    private val pendingRegion: MutableState<RegionViewModel?>,
    private val filteredRegions: MutableState<List<RegionViewModel>?>,
    private val searchActive: MutableState<Boolean>,
) {
    @Composable
    fun composeRegionDropdown(boxScope: ExposedDropdownMenuBoxScope) {
        val regionEnabled = selectedRegion.value != null
        val regionText = displayRegion.value?.regionName ?: ""

        OutlinedTextField(
            value = regionText,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = regionEnabled,
            label = AirRaidRegionComposables.regionLabel,
            placeholder = AirRaidRegionComposables.regionPlaceholder,
            colors = colors,
            trailingIcon = SearchIconContent(expanded).content(),
            readOnly = true,
        )

        with(boxScope) {
            ExposedDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = remember(expanded) { CloseSearchAction(expanded) }
            ) {
                regions.value?.forEach { region ->
                    DropdownMenuItem(
                        onClick = {
                            if (region.regionId != displayRegion.value?.regionId) {
                                displayRegion.value = region
                                // These states are cleared before either callback below runs, so
                                // both branches see them already null.
                                pendingRegion.value = null
                                filteredRegions.value = null
                                // Picking the already selected region reports its id; any other
                                // choice reports no id, dismisses and activates the search
                                if (selectedRegion.value != null && region.numericRegionId == selectedRegion.value?.numericRegionId) {
                                    onRegionSelected(region.numericRegionId)
                                } else {
                                    onRegionSelected(null)
                                    onDismiss()
                                    searchActive.value = true
                                }
                            }
                            expanded.value = false
                        }
                    ) {
                        // Regions without a name show as blank rows.
                        Text(region.regionName ?: "")
                    }
                }
            }
        }
    }
}
