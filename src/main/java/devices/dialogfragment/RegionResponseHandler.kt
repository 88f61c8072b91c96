/*
 * Extracts the single region from a Retrofit response and forwards it to the callback. A null body
 * or null result means the callback is skipped, with no error reported.
 */
package devices.dialogfragment

import org.dorbezo.mss.model.RegionViewModel
import org.dorbezo.mss.model.response.RestResponse

import retrofit2.Response

class RegionResponseHandler(
    private val callback: ((RegionViewModel) -> Unit)
) : (Response<RestResponse<RegionViewModel>>) -> Unit {

    override fun invoke(response: Response<RestResponse<RegionViewModel>>) {
        handleRegionResponse(response)
    }

    private fun handleRegionResponse(response: Response<RestResponse<RegionViewModel>>) {
        val body = response.body()
        val regionViewModel = body?.result
        if (regionViewModel != null) {
            callback(regionViewModel)
        }
    }
}
