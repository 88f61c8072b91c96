/*
 * Handles a region's loaded children. With none it reports the region id through the callback.
 * Otherwise it prepends an "all" entry for the selected region. In every case it stores the list
 * in listState.
 */
package devices.dialogfragment

import android.content.Context

import androidx.compose.runtime.MutableState as o1_2

import org.dorbezo.mss.R
import org.dorbezo.mss.model.RegionViewModel

class RegionChildrenCallback(
    private val callback: ((Int) -> Unit),
    private val regionId: Int,
    private val context: Context,
    private val regionState: o1_2<RegionViewModel>,
    private val listState: o1_2<List<RegionViewModel>>
) : (RegionViewModel) -> Unit {
    override fun invoke(it: RegionViewModel) {
        handleRegionChildren(it)
    }

    private fun handleRegionChildren(it: RegionViewModel) {
        val childIds = it.regionChildIds?.toMutableList()
        // An empty child list means the region is final, so its id goes straight to the callback
        // while the empty list is still stored.
        if (childIds != null && childIds.isEmpty()) {
            callback(regionId)
        } else if (childIds != null) {
            // Id and type come from the region selected in regionState, not from the loaded one.
            val allRegion = RegionViewModel(
                regionId = selectedRegion(regionState)?.regionId,
                regionType = selectedRegion(regionState)?.regionType,
                regionName = context.getString(R.string.feature_air_raid_alarms_region_all)
            )
            childIds.add(0, allRegion)
        }
        // Called on every path, including with null when the loaded region has no child list.
        setRegionChildren(listState, childIds)
    }
}
