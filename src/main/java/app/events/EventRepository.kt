/*
 * Requests event records for a device from the event server and hands the resulting list to an
 * RxJava Consumer. Each fetch method waits for AuthorizedUser.requireToken to supply a token. It
 * then builds a RequestGetEvents from the fixed field list and the chosen categories and runs it
 * through RestApiServerConnectivityManager. The two methods differ in paging and in how they
 * handle failure.
 */
package app.events

import app.auth.AuthorizedUser
import io.reactivex.rxjava3.functions.Consumer as EventField
import app.network3.RestApiServerConnectivityManager
import io.reactivex.rxjava3.disposables.CompositeDisposable as DisposableContainer
import org.dorbezo.mss.model.response.RestResponse

object EventRepository {

    private val FIELD_NAMES = listOf(
        "id",
        "timestamp",
        "code",
        "device",
        "device_account",
        "initiator",
        "initiator_index",
        "target",
        "target_index",
        "info",
        "info_value",
        "extra",
        "category"
    )

    val eventFields: List<String> get() = FIELD_NAMES

    fun fetchEvents(
        deviceID: Long,
        recordLimit: Int,
        consumer: EventField<Collection<EventData>>,
        filters: List<RequestGetEvents.EventCategory>,
        offset: Int
    ) {
        AuthorizedUser.requireToken { token ->
            val fields = eventFields
            // Categories go out as string ids, e.g. [ArmDisarm, Service] becomes ["arm_disarm",
            // "service"].
            val categories = filters.map { it.id }
            val clientType = RequestGetEvents.ClientType.Installer.value
            val restrict = RequestGetEvents.RestrictBody(deviceID, categories, clientType, recordLimit, offset)
            val urlFilter = RequestGetEvents(fields, restrict)
            DisposableContainer().also { disposable ->
                RestApiServerConnectivityManager.connectToEventServer(
                    compositeDisposable = disposable,
                    request = { it.getEventCategoriesAndGroups(token, urlFilter) },
                    onSuccess = { response ->
                        if (response.isSuccessful && response.body()?.error == null) {
                            // Reached only when the response is successful and its body has no
                            // error; other responses and onFail leave the consumer uncalled.
                            response.body().deliverEvents(consumer)
                        }
                    },
                    onFail = { }
                )
            }
        }
    }

    /**
     * Always requests from offset 0 with size as the limit, and runs actionIfFail on a
     * non-successful response or on onFail.
     */
    fun fetchEventsOrElse(
        deviceId: Long?,
        consumer: EventField<Collection<EventData>>,
        size: Int,
        actionIfFail: () -> Unit,
        filters: List<RequestGetEvents.EventCategory>
    ) {
        AuthorizedUser.requireToken { token ->
            val fields = eventFields
            val clientType = RequestGetEvents.ClientType.Installer.value
            val categories = filters.map { it.id }
            // A null deviceId is sent as device 0.
            val restrict = RequestGetEvents.RestrictBody(deviceId ?: 0L, categories, clientType, size, 0)
            val urlFilter = RequestGetEvents(fields, restrict)
            DisposableContainer().also { disposable ->
                RestApiServerConnectivityManager.connectToEventServer(
                    compositeDisposable = disposable,
                    request = { it.getEventCategoriesAndGroups(token, urlFilter) },
                    onSuccess = { response ->
                        if (response.isSuccessful) {
                            // The body's error field is not checked here, so any successful
                            // response is delivered.
                            response.body().deliverEvents(consumer)
                        } else actionIfFail()
                    },
                    onFail = { actionIfFail() }
                )
            }
        }
    }

    /**
     * Passes a new mutable copy of result, or an empty ArrayList when the body or result is null,
     * so the consumer never receives null.
     */
    private fun RestResponse<List<EventData>>?.deliverEvents(consumer: EventField<Collection<EventData>>) {
        val list = this?.result?.toMutableList() ?: ArrayList<EventData>()
        consumer.accept(list)
    }
}
