/*
 * Gson request body for fetching events: the field names to return plus a restrict block that
 * selects device, categories, client type and paging.
 */
package app.events

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

data class RequestGetEvents(
    @SerializedName("fields") val fields: List<String>,
    @SerializedName("restrict") val restrict: RestrictBody
) {

    companion object {

        /**
         * Default filter set: every category except Support.
         */
        val defaultCategories: List<EventCategory> = listOf(
            EventCategory.ArmDisarm,
            EventCategory.AlarmsRestores,
            EventCategory.TroubleRestores,
            EventCategory.Service
        )

    }

    /**
     * limit and offset are nullable; EventRepository always supplies both.
     */
    data class RestrictBody(
        @SerializedName("device") val device: Long,
        @SerializedName("eventCategories") val eventCategories: List<String>,
        @SerializedName("clientType") val clientType: String,
        @SerializedName("limit") val limit: Int?,
        @SerializedName("offset") val offset: Int?,
    )

    /**
     * value is the string sent as clientType.
     */
    enum class ClientType(val value: String) {
        Home("home"),
        Installer("installer")
    }

    /**
     * id is the string sent in eventCategories; nameRes is a string resource for labelling the
     * category.
     */
    enum class EventCategory(val id: String, @StringRes val nameRes: Int) {
        ArmDisarm("arm_disarm", R.string.features_arming),
        AlarmsRestores("alarms_restores", R.string.feature_event_category_alarm_and_restores),
        TroubleRestores("trouble_restores", R.string.feature_event_category_trouble_and_restores),
        Service("service", R.string.feature_event_category_service),
        Support("support", R.string.feature_support_navigation)
    }

}
