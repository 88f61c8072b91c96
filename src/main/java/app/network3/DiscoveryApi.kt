/*
 * Retrofit call that posts a panel serial in the path and returns a nullable String, with no
 * Authorization header.
 */
package app.network3

import io.reactivex.rxjava3.core.Single
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path

interface DiscoveryApi
{
    @POST("panelServer/discover/api1/dns/{serial_number}")
    fun discoverDns(
        @Path("serial_number") serialNumber: Long
    ): Single<Response<RestResponse<String?>>>
}
