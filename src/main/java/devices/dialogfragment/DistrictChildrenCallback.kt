/*
 * Handles a district's loaded children. With no children it reports the district id through the
 * callback. Otherwise it puts an "all" entry at the head of the list. In every case it writes the
 * list to listState.
 */
package devices.dialogfragment

import android.content.Context

import androidx.compose.runtime.MutableState as o1_2

import org.dorbezo.mss.R
import org.dorbezo.mss.model.RegionViewModel

class DistrictChildrenCallback(
    private val callback: ((Int) -> Unit),
    private val regionId: Int,
    private val context: Context,
    private val regionState: o1_2<RegionViewModel>,
    private val listState: o1_2<List<RegionViewModel>>
) : (RegionViewModel) -> Unit {
    override fun invoke(it: RegionViewModel) {
        handleDistrictChildren(it)
    }

    private fun handleDistrictChildren(it: RegionViewModel) {
        val childIds = it.regionChildIds?.toMutableList()
        // An empty list means the district has no further level, so its id is reported at once;
        // the empty list is still stored below.
        if (childIds != null && childIds.isEmpty()) {
            callback(regionId)
        } else if (childIds != null) {
            // The "all" entry copies id and type from the district in regionState, not from the
            // loaded region.
            val allRegion = RegionViewModel(
                regionId = selectedDistrict(regionState)?.regionId,
                regionType = selectedDistrict(regionState)?.regionType,
                regionName = context.getString(R.string.feature_air_raid_alarms_district_all)
            )
            childIds.add(0, allRegion)
        }
        // Runs on every path, so a region with no child list stores null.
        setDistrictChildren(listState, childIds)
    }
}
