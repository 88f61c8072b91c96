/*
 * Declares the Retrofit endpoints for user accounts, messages, panels, alarm stations,
 * applications, countries and languages. Each method builds an HTTP request from its annotations
 * and returns a cold Single that sends the request on subscription. The Single emits a Response
 * wrapping the server's RestResponse, so non-2xx statuses arrive as values and only transport or
 * conversion failures become errors. Most calls take the Authorization value from the caller.
 * login and signUp send no Authorization header, and changePassword carries its token as a query
 * parameter instead.
 */
package app.network3

import brivator.AlarmStation
import brivator.AlarmStationLogoModel
import app.messages.MessageModel
import io.reactivex.rxjava3.core.Single
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.DorvoTiaTemplate
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.CountryModel
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.UserTokenInfo
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.model.language.LanguageInfo
import org.dorbezo.mss.model.quarora.PanelOwnershipInfo
import org.dorbezo.mss.model.privacy.PermissionsResponse
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface AccountApi {
    /**
     * When clientType is omitted, Kotlin fills in "setup" at the call site, so the client_type
     * query is always sent.
     */
    @POST("api/user/send_code/email")
    fun sendEmailConfirmation(
        @Header("Authorization") token: String,
        @Query("client_type") clientType: String = "setup"
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * type defaults to "email", and both the code and the type go into the query string rather
     * than a body.
     */
    @POST("api/user/confirm")
    fun confirmEmailWithCode(
        @Header("Authorization") token: String,
        @Query("code") code: String,
        @Query("type") type: String = "email"
    ): Single<Response<RestResponse<Boolean>>>

    @GET("api/user/reset_password")
    fun resetPassword(
        @Query("email") email: String,
        @Query("client_type") clientType: String = "setup"
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * Uses GET with both password and token in the query string and sends no Authorization header.
     */
    @GET("api/user/change_password")
    fun changePassword(
        @Query("password") password: String,
        @Query("token") token: String
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * userId is put into the path, so 42 gives api/user/42.
     */
    @DELETE("api/user/{user_id}")
    fun deleteUser(
        @Header("Authorization") token: String,
        @Path("user_id") userId: Int
    ): Single<Response<RestResponse<Boolean>>>

    @POST("api/user/")
    fun createUser(
        @Header("Authorization") token: String,
        @Body user: UserWeb
    ): Single<Response<RestResponse<Boolean>>>

    @GET("api/user/me")
    fun getMe(
        @Header("Authorization") token: String,
        @Query("fields") fields: String
    ): Single<Response<RestResponse<UserWeb>>>

    /**
     * Retrofit repeats fields once per set element, so {"id","text"} gives fields=id&fields=text;
     * an empty set sends no fields parameter.
     */
    @GET("api/messages/my_messages")
    fun getMyMessages(
        @Header("Authorization") token: String,
        @Query("fields") fields: Set<String>,
        @Query("restrict") restrict: String
    ): Single<Response<RestResponse<List<MessageModel>>>>

    @POST("api/messages/read")
    fun markMessageRead(
        @Header("Authorization") token: String,
        @Query("id") id: Int
    ): Single<Response<RestResponse<Boolean>>>

    @GET("api/settings/panel/{panel_serial}")
    fun getPermissions(
        @Header("Authorization") authorization: String,
        @Path("panel_serial") panelSerial: Long
    ): Single<Response<RestResponse<PermissionsResponse>>>

    /**
     * The leading slash makes this path resolve from the host root, ignoring any path in the base
     * URL, unlike the relative paths elsewhere here; categories travels as one pre-joined string.
     */
    @POST("/api/panel/preferences/event_category_permissions/{panel_serial}")
    fun setEventCategoryPermissions(
        @Header("Authorization") authorization: String,
        @Path("panel_serial") panelSerial: Long,
        @Query("user_email") userEmail: String,
        @Query("categories") categories: String
    ): Single<Response<RestResponse<Boolean>>>

    @GET("/api/alarm_station/{id}")
    fun getAlarmStation(
        @Header("Authorization") authorization: String,
        @Path("id") id: Long,
        @Query("fields") fields: String
    ): Single<Response<RestResponse<AlarmStation>>>

    @GET("api/alarm_station/")
    fun getAlarmStations(
        @Header("Authorization") authorization: String,
        @Query("fields") fields: String,
        @Query("restrict") restrict: String
    ): Single<Response<RestResponse<List<AlarmStation>>>>

    @POST("/api/panel/remove/alarm_station/{serial_number}")
    fun removeAlarmStation(
        @Header("Authorization") authorization: String,
        @Path("serial_number") serialNumber: Long
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * A null restrict drops that query parameter entirely instead of sending an empty value.
     */
    @GET("api/panel/")
    fun getPanels(
        @Header("Authorization") authorization: String,
        @Query("fields") fields: String,
        @Query("restrict") restrict: String?
    ): Single<Response<RestResponse<List<AccountPanelData>>>>

    /**
     * When trackType is null, the track_type query is left out and only the serial number in the
     * path is sent.
     */
    @POST("/api/panel/{serial_number}/sim_card_track")
    fun sendSimCardTrack(
        @Header("Authorization") authorization: String,
        @Path("serial_number") serialNumber: Long,
        @Query("track_type") trackType: String?
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * id is an Int here, while getAlarmStation takes a Long id under the same alarm_station path.
     */
    @GET("/api/alarm_station/{id}/logo")
    fun getAlarmStationLogo(
        @Header("Authorization") authorization: String,
        @Path("id") id: Int
    ): Single<Response<RestResponse<AlarmStationLogoModel>>>

    /**
     * The Kotlin parameter state is sent under the query name enabled, so true gives enabled=true.
     */
    @POST("api/panel/auto_update")
    fun setAutoUpdate(
        @Header("Authorization") token: String,
        @Query("enabled") state: Boolean,
        @Query("serial_number") serialNumber: Long
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * Returns an Array rather than a List of DorvoTiaTemplate, so callers get a fixed-size result.
     */
    @GET("api/pult/settings/")
    fun getBrivaTor(
        @Header("Authorization") authorization: String,
        @Query("fields") fields: String
    ): Single<Response<RestResponse<Array<DorvoTiaTemplate>>>>

    @POST("api/panel/{serial_number}/change_country")
    fun changePanelCountry(
        @Header("Authorization") authorization: String,
        @Path("serial_number") serialNumber: Long,
        @Query("country_code") countryCode: String
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * PUTs the ApplicationModel as the request body, serialized by the configured converter, and
     * gets an Int back instead of a Boolean.
     */
    @PUT("api/application/")
    fun updateApplication(
        @Header("Authorization") token: String,
        @Body integrator: ApplicationModel
    ): Single<Response<RestResponse<Int>>>

    /**
     * Sends only the user body with no Authorization header and gets an Int result back.
     */
    @POST("api/user/sign_up")
    fun signUp(@Body user: UserWeb): Single<Response<RestResponse<Int>>>

    @POST("api/alarm_station/change_role/{code}")
    fun changeAlarmStationRole(
        @Header("Authorization") authorization: String,
        @Path("code") code: String
    ): Single<Response<RestResponse<Boolean>>>

    @GET("api/application/")
    fun getApplications(
        @Header("Authorization") authorization: String,
        @Query("restrict") restrict: String,
        @Query("fields") fields: String
    ): Single<Response<RestResponse<Array<ApplicationModel>>>>

    /**
     * status defaults to "REJECTED" at the call site; passing another value sends that status to
     * the same change_status endpoint.
     */
    @POST("/api/application/change_status/{id}")
    fun revokeApplication(
        @Header("Authorization") authorization: String, @Path("id") id: Long, @Query("status") status: String = "REJECTED"
    ): Single<Response<RestResponse<Boolean>>>

    @GET("api/country/")
    fun getCountries(
        @Header("Authorization") authorization: String,
        @Query("restrict") restrict: String,
        @Query("fields") fields: String
    ): Single<Response<RestResponse<Array<CountryModel>>>>

    @GET("api/panel/ownership/{serial_number}")
    fun getPanelOwnership(
        @Header("Authorization") authorization: String,
        @Path("serial_number") serialNumber: Long
    ): Single<Response<RestResponse<PanelOwnershipInfo>>>

    /**
     * Goes to the v2 path and returns a String result; deleteTransferOwnership targets the same
     * serial with DELETE on a non-v2 path.
     */
    @POST("api/panel/v2/{serial_number}/transfer_ownership")
    fun transferOwnership(
        @Header("Authorization") authorization: String,
        @Path("serial_number") serialNumber: Long,
        @Query("email") email: String
    ): Single<Response<RestResponse<String>>>

    @DELETE("api/panel/{serial_number}/delete_transfer_ownership")
    fun deleteTransferOwnership(
        @Header("Authorization") authorization: String,
        @Path("serial_number") serialNumber: Long
    ): Single<Response<RestResponse<String>>>

    @GET("api/language/")
    fun getLanguages(
        @Header("Authorization") authorization: String,
    ): Single<Response<RestResponse<List<LanguageInfo>>>>

    /**
     * Posts the credentials as a body without any Authorization header and returns UserTokenInfo
     * inside RestResponse.
     */
    @POST("login")
    fun login(@Body userLogin: UserLogin): Single<Response<RestResponse<UserTokenInfo>>>

    /**
     * type becomes the last path segment, so "open" gives api/user/event/open.
     */
    @POST("api/user/event/{type}")
    fun sendUserEvent(
        @Header("Authorization") authorization: String,
        @Path("type") type: String
    ): Single<Response<RestResponse<Boolean>>>

    /**
     * The account number and the monitoring id both go as query parameters, and the Boolean answer
     * comes back inside RestResponse.
     */
    @GET("api/makssetup/is_account_number_free_monitoring")
    fun isAccountNumberFree(
        @Header("Authorization") authorization: String,
        @Query("account_number") accountNumber: Long,
        @Query("monitoring_as_id") monitoringAsId: Int
    ): Single<Response<RestResponse<Boolean>>>
}
