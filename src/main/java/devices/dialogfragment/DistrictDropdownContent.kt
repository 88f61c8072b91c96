/*
 * Draws a read-only text field plus an exposed dropdown of districts, both driven by MutableState
 * holders that the caller owns. The field shows the name held in displayRegion, while the menu
 * lists districts. Choosing an item writes that district back to displayRegion, passes its numeric
 * id to onDistrictSelected and closes the menu through the same expanded flag the trailing icon
 * reads. composeDistrictDropdown must run inside an ExposedDropdownMenuBox, whose scope it
 * receives so it can place the menu.
 */
package devices.dialogfragment

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.dorbezo.mss.model.RegionType
import org.dorbezo.mss.model.RegionViewModel

/**
 * Read-only district field with its dropdown list, shown inside an ExposedDropdownMenuBox.
 * The field is enabled only while the selected region is a DISTRICT.
 */
@OptIn(ExperimentalMaterialApi::class)
class DistrictDropdownContent(
    private val colors: TextFieldColors,
    private val expanded: MutableState<Boolean>,
    private val selectedRegion: MutableState<RegionViewModel?>,
    private val displayRegion: MutableState<RegionViewModel?>,
    private val districts: MutableState<List<RegionViewModel>?>,
    private val onDistrictSelected: (Int?) -> Unit,
) {
    @Composable
    fun composeDistrictDropdown(boxScope: ExposedDropdownMenuBoxScope) {
        // A null selected region gives a null type, which leaves the field disabled.
        val regionType = selectedRegion.value?.regionTypeEnum

        OutlinedTextField(
            value = displayRegion.value?.regionName ?: "",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = regionType == RegionType.DISTRICT,
            label = AirRaidRegionComposables.districtLabel,
            placeholder = AirRaidRegionComposables.districtPlaceholder,
            colors = colors,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
            },
            readOnly = true,
        )

        // ExposedDropdownMenu is a member of the box scope, so it can only be called inside this
        // with block.
        with(boxScope) {
            ExposedDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // A null district list renders an empty menu rather than failing.
                districts.value?.forEach { district ->
                    DropdownMenuItem(
                        onClick = {
                            displayRegion.value = district
                            onDistrictSelected(district.numericRegionId)
                            expanded.value = false
                        }
                    ) {
                        // Districts with no name appear as blank rows.
                        Text(district.regionName ?: "")
                    }
                }
            }
        }
    }
}
