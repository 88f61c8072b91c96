/*
 * Fetches application records from the account server through RestApiServerConnectivityManager and
 * asks only for a fixed, comma-joined list of field names. The caller passes in the
 * CompositeDisposable, so the subscription's lifetime stays with the caller. The result comes back
 * through either a success callback or a failure callback.
 */
package app.network

import app.network3.RestApiServerConnectivityManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.model.ApplicationModel

class ApplicationRequests {

  companion object {
    ///////////////////////////////////////////////////////////////////////
    // Requests
    ///////////////////////////////////////////////////////////////////////

    /**
     * Field names as defined.
     */
    private val Fields = setOf("id",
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
                               "device_address")
                               .joinToString(",")


    /**
     * Sends token, restrict and the joined field list to getApplications. A non-2xx status, a null
     * body, a body that flags an error, or a failed connection each lead to actionOnFail. Only a
     * body without an error passes its result array to actionOnSuccess.
     */
    fun fetchApplications(compositeDisposable: CompositeDisposable,
                          token: String,
                          restrict: String,
                          actionOnSuccess: (Array<ApplicationModel>) -> Unit,
                          actionOnFail: () -> Unit) {

      RestApiServerConnectivityManager.connectToAccountServer(
        compositeDisposable = compositeDisposable,
        request = { accountServerApi -> accountServerApi.getApplications(token, restrict, Fields) },
        onSuccess = { response ->
          if (response.isSuccessful) {
            val body = response.body()
            if(body == null || body.isAnyError()) {
              actionOnFail()
            } else {
              actionOnSuccess(body.result!!)
            }
          } else {
            actionOnFail()
          }
        },
        onFail = { actionOnFail() }
        )
    }
  }
}
