/*
 * Fetches alarm-station, logo, application and country data for a registration screen and
 * publishes each result through its own LiveData. Each public load method first waits for a token
 * from AuthorizedUser.requireToken and then starts a request. The account-server and application
 * requests register with one shared CompositeDisposable, which onCleared disposes. Every result is
 * delivered with postValue, which accepts calls from background threads. Failures show an error,
 * post an empty or failed value, or are ignored, depending on the method.
 */
package brivator

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.auth.AuthorizedUser
import app.extender.EntityLabs
import app.network.ApplicationRequests
import app.network.CountryRequests
import app.network3.RestApiServerConnectivityManager
import app.session.LocationPrefs
import com.google.gson.Gson
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.Locale
import org.dorbezo.mss.BaseViewModel
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.CountryModel

class RegistrationViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        /**
         * Joins to "id,name,role,has_logo,system_phone,description" and is sent as the field
         * selection for both the single-station request and the station-list request.
         */
        private val fieldList = listOf("id", "name", "role", "has_logo", "system_phone", "description")
            .joinToString(",")
    }

    /**
     * The Boolean is true when the lookup failed or matched nothing, with a null model. It is
     * false when the model holds the first matching country.
     */
    private val countryState = MutableLiveData<Pair<Boolean, CountryModel?>>()
    private val applicationState = MutableLiveData<ApplicationModel>()
    private val alarmStationsState = MutableLiveData<List<AlarmStation>>()
    private val stationState = MutableLiveData<AlarmStation?>()
    private val entityState = MutableLiveData<AlarmStationLogoModel>()

    /**
     * The getters return the mutable backing objects themselves, so observers can also write to
     * them.
     */
    val stationLiveData: MutableLiveData<AlarmStation?> get() = stationState
    val entityLiveData: MutableLiveData<AlarmStationLogoModel> get() = entityState
    val alarmStationsLiveData: MutableLiveData<List<AlarmStation>> get() = alarmStationsState
    val applicationLiveData: MutableLiveData<ApplicationModel> get() = applicationState
    val countryLiveData: MutableLiveData<Pair<Boolean, CountryModel?>> get() = countryState

    /**
     * Read again from LocationPrefs on every access; it may be null.
     */
    private val countryCode get() = LocationPrefs.getId(context)

    private val disposables = CompositeDisposable()

    /**
     * Only a successful body without an error posts a station. An error body shows its localized
     * description, while an HTTP failure or a thrown error shows a generic message, and
     * stationState is left untouched in those cases.
     */
    fun loadAccount(accountId: Long) {AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { accountServerApi ->
                    accountServerApi.getAlarmStation(token, accountId, fieldList)
                },
                {
                    if (it.isSuccessful) {
                        val response = it.body()
                        if (response == null || response.isAnyError) {
                            showError(response?.error?.getLocalizedDescription(context))
                        } else {
                            // Assumes a result is present whenever isAnyError is false; a null
                            // result throws here.
                            postStation(response.result!!)
                        }
                    } else {
                        showError()
                    }
                },
                {
                    showError()
                }
            )
        }
    }

    /**
     * Follows the same success and error handling as loadAccount, but for the logo. toInt keeps
     * only the low 32 bits of the id.
     */
    fun loadEntity(entityId: Long) {
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { accountServerApi ->
                    accountServerApi.getAlarmStationLogo(token, entityId.toInt())
                },
                {
                    if (it.isSuccessful) {
                        val response = it.body()
                        if (response == null || response.isAnyError) {
                            showError(response?.error?.getLocalizedDescription(context))
                        } else {
                            postEntity(response.result!!)
                        }
                    } else {
                        showError()
                    }
                },
                {
                    showError()
                }
            )
        }
    }

    /**
     * Every failure path posts an empty list, so observers get an answer; an error body also shows
     * its message first.
     */
    fun loadAlarmStations(expectedCompanyRoles: List<CompanyRole>, query: String = "") {
        AuthorizedUser.requireToken { token ->
            val restriction = buildAlarmStationsRestriction(query, expectedCompanyRoles)
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { accountServerApi ->
                    accountServerApi.getAlarmStations(token, fieldList, restriction)
                },
                {
                    if (it.isSuccessful) {
                        val response = it.body()
                        if (response == null || response.isAnyError) {
                            showError(response?.error?.getLocalizedDescription(context))
                            processAlarmStationsError()
                        } else {
                            // A null result list posts nothing (see postAlarmStations).
                            postAlarmStations(response.result)
                        }
                    } else {
                        processAlarmStationsError()
                    }
                },
                ::processAlarmStationsError
            )
        }
    }

    /**
     * Fetches the newest application for the panel's serial. The failure callback does nothing, so
     * applicationState keeps its previous value.
     */
    fun loadApplicationStatus() {
        AuthorizedUser.requireToken { token ->
            ApplicationRequests.fetchApplications(
                disposables,
                token,
                buildSerialRestriction(),
                ::processApplicationStatusResult,
                ::failedReceiveApplication
            )
        }
    }

    fun loadCountries(countryName: String) {
        // Built by plain interpolation without JSON quoting; for example, "DE" gives "{code:DE}".
        val countryNameRestriction = "{code:${countryName}}"
        AuthorizedUser.requireToken { token ->
            CountryRequests.fetchCountriesRestricted(
                token,
                countryNameRestriction,
                ::receivedCountries,
                ::failedToReceiveCountries
            )
        }
    }

    private fun failedToReceiveCountries() {
        countryState.postValue(Pair(true, null))
    }

    private fun postEntity(entity: AlarmStationLogoModel) {
        entityState.postValue(entity)
    }

    private fun postAlarmStations(list: List<AlarmStation>?) {
        if (list != null) {
            alarmStationsState.postValue(list)
        }
    }

    private fun postStation(station: AlarmStation) {
        stationState.postValue(station)
    }

    private fun processAlarmStationsError() {
        alarmStationsState.postValue(listOf())
    }

    private fun failedReceiveApplication() {

    }

    /**
     * An empty array posts nothing; otherwise only the first application is posted.
     */
    private fun processApplicationStatusResult(applications: Array<ApplicationModel>) {
        applications.firstOrNull()?.let {
            applicationState.postValue(it)
        }
    }

    private fun receivedCountries(countries: Array<CountryModel>) {
        if (countries.isNotEmpty()) {
            countryState.postValue(Pair(false, countries.first()))
        } else {
            countryState.postValue(Pair(true, null))
        }
    }

    private fun buildAlarmStationsRestriction(
        query: String,
        expectedCompanyRoles: List<CompanyRole>
    ): String {
        val restriction = mutableMapOf<String, Any>()
        // A code of "no" becomes "NO". When countryCode is null, toString on the null result
        // yields the string "null".
        restriction["country_id"] = countryCode?.uppercase(Locale.getDefault()).toString()
        restriction["order_by"] = "name"
        restriction["order_direction"] = "ASC"
        restriction["query"] = query
        // Converted to an array so Gson writes the role values as a JSON array.
        restriction["as_roles"] = expectedCompanyRoles.map { it.value }.toTypedArray()
        return Gson().toJson(restriction)
    }

    private fun buildSerialRestriction(): String {
        val restriction = mutableMapOf<String, Any>()
        // A missing panel setting or serial is sent as the string "null".
        restriction["serial"] = EntityLabs.getPanelSettings()?.serial.toString()
        // With id ordered DESC, the limit of one selects the newest application.
        restriction["limit"] = "1"
        restriction["order_by"] = "id"
        restriction["order_direction"] = "DESC"
        return Gson().toJson(restriction)
    }

    override fun onCleared() {
        // Disposing before super stops pending requests from delivering results after the
        // ViewModel is cleared.
        disposables.dispose()
        super.onCleared()
    }
}
