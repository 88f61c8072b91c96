/*
 * Lets the user pick the panel's country from a searchable list fetched from the account server,
 * then saves the choice back. onViewCreated reads the panel data from the stored session, starts
 * the country fetch and preselects the current country. MainContent draws the list and buttons
 * from the shared Compose state held in countries, countryQuery and accountData. Saving sends the
 * chosen code for the panel's serial number, writes the updated panel data into the session on
 * success, dismisses the dialog and runs the callback given to newInstance. A failed request shows
 * a fail window with no retry.
 */
package panel.country

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import brivator.CountryItem
import app.auth.AuthorizedUser
import app.auth.SessionStore
import app.common.AccountPanel
import app.network.CountryRequests
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import devices.dialogfragment.RadioButtonWithHint
import org.dorbezo.mss.R
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.CountryModel
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response
import ui.search.SearchField

class EditPanelCountryDialogFragment :
	BaseComposeDialogFragment() {
	/**
	 * Filled only by fetchCountries on an error-free response, and cleared first so that a refetch
	 * replaces the list instead of appending to it.
	 */
	private val countries = mutableStateListOf<CountryItem>()
	/**
	 * Country code of the checked radio button. It starts from the stored panel country and stays
	 * null when the session has no panel data.
	 */
	private val countryQuery = mutableStateOf<String?>(null)

	private var onFinish: (() -> Unit)? = null

	override fun getDialogTitle(context: Context): String {
		return context.getString(R.string.feature_panel_additional_info_country)
	}

	/**
	 * Panel data from the session. While it is null, Save stays disabled.
	 */
	private val accountData = mutableStateOf<AccountPanelData?>(null)

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?,
	) {
		super.onViewCreated(view, savedInstanceState)

		accountData.value =
			SessionStore.getSession(
				requireContext(),
			)?.accountPanelData
		fetchCountries(requireContext())

		countryQuery.value = accountData.value?.country
	}

	@Composable
	override fun MainContent() {
		// The search text is saveable and survives recreation. The selection is kept separately in
		// countryQuery.
		var query by rememberSaveable { mutableStateOf("") }

		// Matches on the display string, ignoring case. For example, "ger" matches "Germany". A
		// blank query shows every country.
		val filteredCountries =
			if (query.isNotBlank()) {
				countries.filter {
					it.toDisplayString().contains(query, ignoreCase = true)
				}
			} else {
				countries
			}

		SearchField(
			modifier =
				Modifier
					.background(MaterialTheme.colors.background)
					.padding(vertical = 16.dp),
			onChange = { query = it },
		)

		LazyColumn(
			modifier = Modifier.fillMaxHeight(0.6f),
		) {
			// With a null key, items are identified by position, so rows are reused by index when
			// the filter changes.
			items(
				count = filteredCountries.size,
				key = null,
				itemContent = { index ->
					val country = filteredCountries[index]

					RadioButtonWithHint(
						selected =
							(
								country.countryCode ==
									countryQuery.value
							),
						name = country.toDisplayString(),
						onClick = {
							countryQuery.value = country.countryCode
						},
					)
				},
			)
		}

		val selectedCountry = countryQuery.value
		val panelData = accountData.value
		val currentCountry = panelData?.country
		val context = LocalContext.current

		// Enabled only when a country is chosen, it differs from the stored one, and panel data
		// exists. That last condition is what the non-null assertion in onClick relies on.
		ButtonViolet(
			text = stringResource(R.string.base_button_save),
			enabled =
				selectedCountry != null &&
					selectedCountry != currentCountry &&
					panelData != null,
			disabled = false,
			onClick = {
				submitAccount(context, selectedCountry.toString(), panelData!!)
			},
		)

		Spacer(
			Modifier.height(16.dp),
		)

		ButtonSemiTransparent(
			text =
				stringResource(
					R.string.base_button_cancel,
				),
			enabled = true,
			disabled = false,
		) {
			dismissDialog()
		}

		Spacer(
			Modifier.height(16.dp),
		)
	}

	companion object {
		/**
		 * Stores the callback that runs after a successful save.
		 */
		fun newInstance(actionOnFinish: () -> Unit) =
			EditPanelCountryDialogFragment().apply {
				onFinish = actionOnFinish
			}
	}

	private fun fetchCountries(context: Context) {
		// The token is obtained first, and the request is built inside its callback.
		AuthorizedUser.requireToken { token ->
			RestApiServerConnectivityManager
				.connectToAccountServer(
					disposables,
					request = {
						it.getCountries(
							authorization = token,
							restrict = "",
							fields = CountryRequests.fields,
						)
					},
					onSuccess = { response: Response<RestResponse<Array<CountryModel>>> ->
						if (response.isSuccessful) {
							val body = response.body()

							// A successful HTTP response can still carry an API error flag. Only
							// an error-free body replaces the list, keeping just each country's
							// code.
							if (body != null && !body.isAnyError) {
								countries.clear()
								countries.addAll(
									body.result!!.map {
										CountryItem(it.code)
									},
								)
							} else if (context != null) {
								changeToFailWindowNoRetry(
									body?.error?.getLocalizedDescription(
										context,
									),
									null,
								)
							} else {
								changeToFailWindowNoRetry(null, null)
							}
						} else {
							changeToFailWindowNoRetry(null, null)
						}
					},
					onFail = {
						changeToFailWindowNoRetry(null, null)
					},
				)
		}
	}

	private fun submitAccount(
		context: Context,
		value: String,
		data: AccountPanelData,
	) {
		// Shown before the token and request, so either the fail window or the dismissal replaces
		// it.
		changeToProcessingWindow()

		AuthorizedUser.requireToken { token ->
			RestApiServerConnectivityManager
				.connectToAccountServer(
					disposables,
					request = {
						it.changePanelCountry(
							authorization = token,
							serialNumber = data.serialNumberLong ?: -1L,
							countryCode = value,
						)
					},
					onSuccess = { response: Response<RestResponse<Boolean>> ->
						if (response.isSuccessful) {
							val body = response.body()

							// Saving requires all three conditions: HTTP success, no API error,
							// and a result of exactly true. A null or false result falls through
							// to the fail window with the API's localized error, if there is one.
							if (body != null &&
								!body.isAnyError &&
								body.result == true
							) {
								// Updating the session lets a reopened dialog preselect the new
								// country, because onViewCreated reads it from there.
								SessionStore.saveSession(
									context,
									AccountPanel(
										data.copy(
											country = value,
										),
									),
								)

								dismissDialog()

								onFinish?.invoke()

								// Leaves the lambda so that the fail window below is skipped.
								return@connectToAccountServer
							}

							changeToFailWindowNoRetry(
								body?.error?.getLocalizedDescription(
									context,
								),
								null,
							)
						} else {
							changeToFailWindowNoRetry(null, null)
						}
					},
					onFail = {
						changeToFailWindowNoRetry(null, null)
					},
				)
		}
	}
}
