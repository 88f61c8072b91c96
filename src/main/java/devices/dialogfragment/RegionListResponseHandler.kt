/*
 * Turns a Retrofit response holding a region list into a mutable copy, puts a test region entry at
 * its head, and hands the result to the callback.
 */
package devices.dialogfragment

import org.dorbezo.mss.R
import org.dorbezo.mss.model.RegionType
import org.dorbezo.mss.model.RegionViewModel
import org.dorbezo.mss.model.response.RestResponse

import retrofit2.Response

class RegionListResponseHandler(
    private val fragment: EditAirRaidAlarmRegionDialogFragment,
    private val callback: ((List<RegionViewModel>) -> Unit)
) : (Response<RestResponse<List<RegionViewModel>>>) -> Unit {

    override fun invoke(response: Response<RestResponse<List<RegionViewModel>>>) {
        handleRegionListResponse(response)
    }

    private fun handleRegionListResponse(response: Response<RestResponse<List<RegionViewModel>>>) {
        // A missing body or null result leaves regions null, and then the callback is never
        // called.
        val body = response.body()
        val regions = body?.result?.toMutableList()
        if (regions != null) {
            // requireContext throws if the fragment is not attached, so this handler must run
            // while it is.
            val context = fragment.requireContext()
            // the test region entry always comes first, under id -2
            regions.add(
                0,
                RegionViewModel(
                    "-2",
                    context.getString(R.string.feature_air_raid_alarms_test_region_title),
                    RegionType.STATE.value
                )
            )
        }
        if (regions != null) {
            callback(regions)
        }
    }
}
