/*
 * Acts on the region currently in regionState. The test region is reported at once with an emptied
 * child list. Any other region has its children loaded into listState through a
 * RegionChildrenCallback.
 */
package devices.dialogfragment

import android.content.Context

import androidx.compose.runtime.MutableState as o1_2

import org.dorbezo.mss.model.RegionViewModel

class RegionSelectionAction(
    private val regionState: o1_2<RegionViewModel>,
    private val callback: (Int) -> Unit,
    private val fragment: EditAirRaidAlarmRegionDialogFragment,
    private val listState: o1_2<List<RegionViewModel>>,
    private val context: Context
) : () -> Unit? {

    override fun invoke(): Unit? {
        val selectedRegion = selectedRegion(regionState)
        if (selectedRegion != null) {
            val regionId = selectedRegion.numericRegionId
            // -2 is the id of the test region entry, which has no children
            if (regionId == -2) {
                // Clearing the list before reporting leaves no children from an earlier selection
                // in listState.
                setRegionChildren(listState, emptyList())
                callback(regionId)
            } else {
                loadChildren(
                    fragment,
                    regionId,
                    RegionChildrenCallback(
                        callback,
                        regionId,
                        context,
                        regionState,
                        listState
                    )
                )
            }
            // Unit means a region was selected and handled; null means regionState held no
            // selection.
            return Unit
        }
        return null
    }
}
