/*
 * Looks up the newest application for the current panel and publishes it as a flag-and-model pair.
 * loadApplication takes a token, builds a JSON filter from the panel serial at that moment and
 * sends it with the joined field list. A successful response either shows the body's error or
 * hands the body to postApplicationResult. Results are set with value, which LiveData allows only
 * on the main thread.
 */
package brivator

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.auth.AuthorizedUser
import app.extender.EntityLabs
import app.network3.RestApiServerConnectivityManager
import com.google.gson.Gson
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.BaseViewModel
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.response.RestResponse

/**
 * ViewModel фрагмента [CompanyRolesFragment].
 */
class CompanyRolesViewModel(application: Application) : BaseViewModel(application) {
    /**
     * First is true only together with a non-null application. False means no application was
     * found or the body was null.
     */
    val applicationLiveData = MutableLiveData<Pair<Boolean, ApplicationModel?>>()

    /**
     * Tracks the request so onCleared can dispose it.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Фильтр запроса: последняя заявка панели по её серийному номеру.
     */
    private fun buildRestriction() =
        mutableMapOf<String, String>().also {
            // Read on every load, so the next request uses whatever panel settings are current
            // then.
            val panelSettings = EntityLabs.getPanelSettings()
            // If panel settings are null, Kotlin turns the serial into the string "null".
            it["serial"] = panelSettings?.serial.toString()
            // Limit 1 with id descending returns only the highest id, meaning the newest
            // application.
            it["limit"] = "1"
            it["order_by"] = "id"
            it["order_direction"] = "DESC"
        }.let {
            // Produces a JSON object string, such as
            // {"serial":"…","limit":"1","order_by":"id","order_direction":"DESC"}.
            Gson().toJson(it)
        }

    /**
     * A null response, a null result or an empty array all post (false, null).
     */
    private fun postApplicationResult(result: RestResponse<Array<ApplicationModel>>?) {
        // let returns Unit, never null, so the run branch is reached only when the response, its
        // result or its first element is null.
        result?.result?.firstOrNull()?.let {
            applicationLiveData.value = Pair(true, it)
        } ?: run {
            applicationLiveData.value = Pair(false, null)
        }
    }

    fun loadApplication() {
        AuthorizedUser.requireToken { token ->
            val restriction = buildRestriction()
            // The filter is built inside the token callback, just before the request goes out.
            RestApiServerConnectivityManager.connectToAccountServer(
                compositeDisposable = disposables,
                request =
                    { accountServerApi ->
                        accountServerApi.getApplications(
                            token,
                            restriction,
                            applicationFields,
                        )
                    },
                onSuccess = {
                    when (it.isSuccessful) {
                        // An error in the body is shown and nothing is posted. An unsuccessful
                        // response also posts nothing, so observers keep the previous value.
                        true ->
                            it.body()?.error?.let {
                                // With a null body the elvis branch gets null, and
                                // postApplicationResult posts (false, null).
                                showError(it.getLocalizedDescription(context))
                            } ?: postApplicationResult(it.body())
                        else -> return@connectToAccountServer
                    }
                },
                onFail = {
                },
            )
        }
    }

    companion object {
        /**
         * The set drops the repeated "applicant_email", so the 12 listed names join into 11
         * comma-separated fields.
         */
        private val applicationFields =
            setOf(
                "id",
                "time_of_creation",
                "account",
                "time_of_modification",
                "applicant_email",
                "alarm_station_id",
                "type",
                "status",
                "applicant_email",
                "applicant_phone",
                "info",
                "device_address",
            ).joinToString(",")

        private val companyFields =
            setOf(
                "id",
                "name",
                "role",
                "has_logo",
                "system_phone",
                "description",
            ).joinToString(",")
    }
}
