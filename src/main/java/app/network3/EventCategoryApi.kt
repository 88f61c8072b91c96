/*
 * Retrofit endpoint that posts a RequestGetEvents body, imported as GetEventsRequest, and returns
 * a list of EventData; because the token is nullable, a null value leaves the Authorization header
 * out.
 */
package app.network3

import app.events.EventData
import app.events.RequestGetEvents as GetEventsRequest
import io.reactivex.rxjava3.core.Single
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface EventCategoryApi {
    @POST("/api/events-categories-and-groups/")
    fun getEventCategoriesAndGroups(
        @Header("Authorization") token: String?,
        @Body request: GetEventsRequest
    ): Single<Response<RestResponse<List<EventData>>>>
}
