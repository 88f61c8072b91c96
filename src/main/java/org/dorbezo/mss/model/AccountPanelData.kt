/*
 * Holds one panel's account record as read by Gson, with each JSON key mapped to a property by
 * @SerializedName, and derives read-only views from it. Ids arrive as Double and are narrowed to
 * Long by getters. Permission strings are checked against PanelPermissionEnum values, per-user
 * event permissions are matched against the default event categories, and raw state strings become
 * PanelState values for display. Every derived property is recomputed on each read, so it follows
 * any later assignment to the mutable fields.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName
import app.events.RequestGetEvents as EventCategories
import org.dorbezo.mss.model.panelaccountdata.TransferOwnershipAppInfo
import org.dorbezo.mss.model.states.PanelState
import app.profile.AdditionalInfoType
import app.status.DeviceStatusEvaluator

/**
 * The key serial fills ownership, while serialNumber reads serial_number.
 */
data class AccountPanelData(
    @SerializedName("account") var account: Double? = null,
    @SerializedName("permissions") var permissions: List<String>? = null,
    @SerializedName("serial_number") var serialNumber: Double? = null,
    @SerializedName("serial") var ownership: AdditionalInfoType? = null,
    @SerializedName("ownership_change") var ownershipChange: Boolean? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("auto_update_enabled") var autoUpdateEnabled: Boolean? = null,
    @SerializedName("alarm_station_id") var alarmStationId: Long?,
    @SerializedName("monitoring_alarm_station_id") var monitoringAlarmStationId: Long?,
    @SerializedName("monitoring_as_name") var monitoringAlarmStationName: String?,
    @SerializedName("track_sim_expenses") var trackType: TrackSimType?,
    @SerializedName("extra_info") var channelsInfo: String? = null,
    @SerializedName("owner_name") var ownerName: String?,
    @SerializedName("owner_email") var ownerEmail: String?,
    @SerializedName("as_name_ru") var alarmStationNameRu: String?,
    @SerializedName("as_name_uk") var alarmStationNameUk: String?,
    @SerializedName("as_name_en") var alarmStationNameEn: String?,
    @SerializedName("as_descr_uk") var alarmStationDescriptionUk: String?,
    @SerializedName("as_descr_en") var alarmStationDescriptionEn: String?,
    @SerializedName("as_descr_ru") var alarmStationDescriptionRu: String?,
    @SerializedName("as_phone") var alarmStationPhone: String?,
    @SerializedName("as_email") var alarmStationEmail: String?,
    @SerializedName("dns_name") var dnsName: String? = null,
    @SerializedName("guest_engineers_info")
    var guestEngineersInfo: Map<Int, Long>? = emptyMap(),
    @SerializedName("attached_users_events_permissions")
    var usersEventPermissions: Map<String, String>?,

    @SerializedName("transfer_ownership_app_exist")
    var transferOwnershipAppExist: Boolean?,
    @SerializedName("transfer_ownership_app_info")
    var transferOwnershipAppInfo: TransferOwnershipAppInfo?,
    @SerializedName("country") var country: String?,

    @SerializedName("panel_states") var panelStates: List<String>?,
) {

    // toLong drops any fraction toward zero, so 12345.0 gives 12345, and null stays null.
    val accountLong: Long?
        get() = account?.toLong()

    val serialNumberLong: Long?
        get() = serialNumber?.toLong()

    // Keeps the default categories in their own order, each one whose id the user's stored
    // permission string contains, tested by text containment on that string rather than by
    // splitting it.
    fun getUserEventPermissions(userEmail: String): List<EventCategories.EventCategory> {
        val permissions = usersEventPermissions?.get(userEmail)

        permissions?.let { stringPermissions ->
            return EventCategories.defaultCategories.filter { category ->
                stringPermissions.contains(category.id)
            }
        }
        // Reached when the map is null or has no entry for this email.
        return listOf()
    }

    // A null permission list yields false, because the == true comparison turns the null result
    // into false.
    val isAllowedToManage: Boolean
        get() = permissions?.contains(PanelPermissionEnum.MANAGE.value) == true

    val isAllowedToConfigure: Boolean
        get() = permissions?.contains(PanelPermissionEnum.CONFIGURE.value) == true

    // Either station id alone counts as a link, and only both being null means unlinked.
    val isLinkedToAnyCompany: Boolean
        get() = monitoringAlarmStationId != null || alarmStationId != null

    val isAllowedToDelete: Boolean
        get() = permissions?.contains(PanelPermissionEnum.DELETE.value) == true

    // Uprox MP serials start with the 00:08:9B prefix; an unknown serial counts as not confirmed.
    val isNotUproxMp: Boolean
        get() =
            serialNumberLong?.let { serialFormattedLong ->
                !DeviceStatusEvaluator.formatSerial(serialFormattedLong).startsWith("00:08:9B")
            } ?: false

    // A panel that is not reported online is shown as offline.
    val panelStatesForDisplay: List<PanelState>
        get() {
            // Strings that match no PanelState value are dropped, and the set keeps a state only
            // once even if its string repeats.
            val panelStates = panelStates?.mapNotNull { rawState ->
                PanelState.values().firstOrNull {
                    it.value == rawState
                }
            }?.toMutableSet() ?: mutableSetOf()
            // A null or empty state list therefore ends up as Offline alone.
            if (panelStates.contains(PanelState.Online).not()) {
                panelStates.add(PanelState.Offline)
            }
            // PanelState is an enum, so sorting follows its declaration order.
            return panelStates.toList().sorted()
        }

}
