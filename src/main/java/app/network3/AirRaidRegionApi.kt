/*
 * Retrofit endpoints that read air-raid alarm regions, each authorized by a header value from the
 * caller and returning a Single of the wrapped Response. The leading slash makes these paths
 * resolve from the host root rather than under any path in the base URL.
 */
package app.network3

import io.reactivex.rxjava3.core.Single
import org.dorbezo.mss.model.RegionViewModel
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface AirRaidRegionApi {

    @GET("/v1/airRaidAlarmRegions/path/{regionId}")
    fun getRegionPath(
        @Header("Authorization") authorization: String,
        @Path("regionId") regionId: Int,
        @Query("fields") fields: String,
    ): Single<Response<RestResponse<RegionViewModel>>>

    @GET("/v1/airRaidAlarmRegions/")
    fun getRegions(
        @Header("Authorization") authorization: String,
        @Query("fields") fields: String,
    ): Single<Response<RestResponse<List<RegionViewModel>>>>

    /**
     * Returns the same RegionViewModel type as getRegionPath, without the path segment in the URL.
     */
    @GET("/v1/airRaidAlarmRegions/{regionId}")
    fun getRegion(
        @Header("Authorization") authorization: String,
        @Path("regionId") regionId: Int,
        @Query("fields") fields: String,
    ): Single<Response<RestResponse<RegionViewModel>>>
}
