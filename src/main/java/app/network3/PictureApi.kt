/*
 * Retrofit endpoints for event picture metadata and frames, which need an Authorization header,
 * and for firmware lookups, which send none. Each returns a Single emitting the HTTP Response
 * around a RestResponse payload, so callers check the status and the body themselves.
 */
package app.network3

import io.reactivex.rxjava3.core.Single
import org.dorbezo.mss.model.EventPicture
import org.dorbezo.mss.model.FirmwareEnum
import org.dorbezo.mss.model.FirmwareInfo
import org.dorbezo.mss.model.PictureFrame
import org.dorbezo.mss.model.PictureSetDownloadInfo
import org.dorbezo.mss.model.PictureSetDownloadInfoRequest
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PictureApi {

    @POST("api/v1/pictures/info/")
    fun getPictureInfos(
        @Header("Authorization") token: String,
        @Body request: PictureSetDownloadInfoRequest
    ): Single<Response<RestResponse<List<PictureSetDownloadInfo>>>>

    /**
     * channel is a FirmwareEnum, which Retrofit turns into a query string through its converter,
     * by default with toString.
     */
    @GET("firmware/last/id/{version_code}")
    fun getLastFirmwareId(
        @Path("version_code") versionCode: Int,
        @Query("channel") channel: FirmwareEnum,
        @Query("type") type: Int
    ): Single<Response<RestResponse<Int?>>>

    /**
     * Retrofit repeats fields once per array element, so ["a","b"] gives fields=a&fields=b.
     */
    @GET("firmware/{id}")
    fun getFirmware(
        @Path("id") id: Int,
        @Query("fields") fields: Array<String>
    ): Single<Response<RestResponse<FirmwareInfo>>>

    /**
     * The parameter named imageIds fills the imageCollectionUid path segment.
     */
    @GET("api/v1/pictures/info/{imageCollectionUid}")
    fun getEventPictures(
        @Header("Authorization") token: String,
        @Path("imageCollectionUid") imageIds: String?,
        @Query("fields") fields: String
    ): Single<Response<RestResponse<List<EventPicture>>>>

    @GET("api/v1/pictures/{pictureUuid}/frames")
    fun getPictureFrames(
        @Header("Authorization") token: String,
        @Path("pictureUuid") pictureUuid: String?
    ): Single<Response<RestResponse<List<PictureFrame>>>>

}
