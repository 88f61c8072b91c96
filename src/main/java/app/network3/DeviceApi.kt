/*
 * Declares a Retrofit interface with two authenticated GET requests that read per-device
 * statistics. Each call returns an RxJava Single of the raw Response wrapping a RestResponse list,
 * so callers can check the HTTP status before reading the body. Both element types alias the same
 * StatisticEntry model.
 */
package app.network3

import org.dorbezo.mss.model.StatisticEntry as DeviceBatteryInfo
import org.dorbezo.mss.model.StatisticEntry as DeviceTemperature
import io.reactivex.rxjava3.core.Single
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface DeviceApi {
    /**
     * The two timestamps bound the queried range, and fields is sent unchanged as a query string.
     */
    @GET("api/user/deviceTemperatures")
    fun getDeviceTemperatures(
            @Header("Authorization") authToken: String,
            @Query("deviceSerial") deviceSerial: Long,
            @Query("fromTimestamp") fromTimestamp: Long,
            @Query("toTimestamp") toTimestamp: Long,
            @Query("fields") fields: String,
    ): Single<Response<RestResponse<List<DeviceTemperature>>>>

    @GET("api/user/deviceBatteryInfo")
    fun getDeviceBatteryInfo(
            @Header("Authorization") authToken: String,
            @Query("deviceSerial") deviceSerial: Long,
            @Query("panelSerial") panelSerial: Long,
    ): Single<Response<RestResponse<List<DeviceBatteryInfo>>>>
}
