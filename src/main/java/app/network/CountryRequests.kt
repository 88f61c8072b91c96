/*
 * Fetches country records from the account server and requests only the id, the localized names
 * and the code. fetchCountries is the unrestricted form and delegates to fetchCountriesRestricted
 * with an empty restriction. That method creates its own CompositeDisposable for each call and
 * reports through a success or failure callback.
 */
package app.network

import app.network3.RestApiServerConnectivityManager
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.model.CountryModel

class CountryRequests {

  companion object {
    ///////////////////////////////////////////////////////////////////////
    // Requests
    ///////////////////////////////////////////////////////////////////////

    /**
     * Field names as defined.
     */
    private val Fields = setOf(
      "id",
      "name_ru",
      "name_en",
      "name_uk",
      "code"
    ).joinToString(",")

    /**
     *  prepared for obtaining only
     *  required fields in request.
     */
    val fields: String
      get() = Fields

    fun fetchCountries (
               token: String,
               actionOnSuccess: (Array<CountryModel>) -> Unit,
               actionOnFail:    () -> Unit) {

        fetchCountriesRestricted(token, "", actionOnSuccess, actionOnFail)
    }

    /**
     * restrict is forwarded unchanged to getCountries together with the fixed field list.
     * fetchCountries passes an empty string here.
     */
    fun fetchCountriesRestricted(
                          token: String,
                          restrict: String,
                          actionOnSuccess: (Array<CountryModel>) -> Unit,
                          actionOnFail: () -> Unit) {

      // The container is created for each call rather than passed in. The success-status branch
      // and the onFail branch dispose it before invoking the caller's callback.
      val compositeDisposable = CompositeDisposable()

      RestApiServerConnectivityManager.connectToAccountServer(
                                      compositeDisposable,
                                      request =    { accountServerApi -> accountServerApi.getCountries(token, restrict, CountryRequests.fields) },
                                      onSuccess = { response ->
                                              if (response.isSuccessful) {
                                                compositeDisposable.dispose()
                                                val body = response.body()
                                                // A 2xx status is not enough on its own: a null body
                                                // or a body flagging an error is still treated as
                                                // failure, and only otherwise is result handed on.
                                                if(body == null || body.isAnyError()) {
                                                  actionOnFail()
                                                } else {
                                                  actionOnSuccess(body.result!!)
                                                }
                                              } else {
                                                actionOnFail()
                                              }
                                            },
                                      onFail = {
                                        compositeDisposable.dispose()
                                        actionOnFail()
                                      }
      )
    }
  }
}
