/*
 * Starts loading children for the district currently in regionState, passing the result to a
 * DistrictChildrenCallback built from the same states, context and callback.
 */
package devices.dialogfragment

import android.content.Context

import androidx.compose.runtime.MutableState as o1_2

import org.dorbezo.mss.model.RegionViewModel

class DistrictSelectionAction(
    private val regionState: o1_2<RegionViewModel>,
    private val fragment: EditAirRaidAlarmRegionDialogFragment,
    private val callback: (Int) -> Unit,
    private val context: Context,
    private val listState: o1_2<List<RegionViewModel>>
) : () -> Unit? {

    override fun invoke(): Unit? {
        val selectedDistrict = selectedDistrict(regionState)
        // Unit is returned when a district was selected and its load started. Null is returned
        // when regionState holds no district, so callers can tell the two apart.
        if (selectedDistrict != null) {
            val districtRegionId = selectedDistrict.numericRegionId
            loadChildren(
                fragment,
                districtRegionId,
                DistrictChildrenCallback(
                    callback,
                    districtRegionId,
                    context,
                    regionState,
                    listState
                )
            )
            return Unit
        }
        return null
    }
}
