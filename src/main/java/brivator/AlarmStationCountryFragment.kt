/*
 * Lets the user pick a country, looks it up on the server and, once a match comes back, stores it
 * and swaps the alarm station screen into the activity's container. The action button opens the
 * picker dialog, and its callback both registers the result observer and starts the request. The
 * request's success and failure callbacks post an (isError, country) pair to countriesResult. The
 * observer saves the country to LocationPrefs only on a non-error pair and then replaces the
 * fragment in flAlarmStation.
 */
package brivator

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.binding.HintActionBinding as FragmentNoAlarmStationBinding
import brivator.CountryItem as CountriesAlarmStation
import app.network.CountryRequests
import java.util.Locale
import app.auth.AuthorizedUser
import app.auth.viewBinding
import app.session.LocationPrefs
import org.dorbezo.mss.R
import org.dorbezo.mss.model.CountryModel
import org.dorbezo.mss.observeLiveData
import app.ui2.DeviceFragment

/**
 * expectedCompanyRoles is set only through newInstance, which keeps it in the arguments, so a
 * fragment recreated by the system keeps it too.
 */
class AlarmStationCountryFragment : DeviceFragment(R.layout.fragment_no_alarm_station) {

    companion object {
        fun newInstance(expectedCompanyRoles : List<CompanyRole>) =
                AlarmStationCountryFragment().apply {
                    // Roles travel as enum names, for example SERVICE_COMPANY becomes
                    // "SERVICE_COMPANY", and are turned back with valueOf on each read.
                    arguments = Bundle().apply { putStringArrayList("roles", ArrayList(expectedCompanyRoles.map { it.name })) }
                }
    }

    private val binding: FragmentNoAlarmStationBinding by viewBinding(FragmentNoAlarmStationBinding::bind)

    /**
     * Throws if the arguments or the "roles" key are missing, or if a stored name matches no
     * CompanyRole constant.
     */
    val expectedCompanyRoles : List<CompanyRole>
        get() = requireArguments().getStringArrayList("roles")!!.map(CompanyRole::valueOf)

    /**
     * The second value is null only when the first is true; postValue lets the request callbacks
     * deliver from any thread.
     */
    private val countriesResult = MutableLiveData<Pair<Boolean /*isError*/, CountryModel? /*country*/>>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener(this::onRootClicked)
        bindClickListeners()
    }

    private fun onRootClicked(view: View) {
    }

    private fun openCountryPicker() {
        showDialogInActivity(CountrySelectDialogFragment.create(this::selectCountry, expectedCompanyRoles))
    }

    private fun selectCountry(companyRole: CountriesAlarmStation) {
        // The observer is attached before the request starts, so the posted result has a listener
        // when it arrives.
        observeCountries()
        handleCompanyRole(companyRole)
    }

    private fun observeCountries() {
        countriesResult.observeLiveData(this) { (isError, country) ->
            if (isError.not()) {
                // The !! holds because every non-error pair comes from receivedCountries with the
                // first array element.
                LocationPrefs.save(requireContext(), country!!)
                showAlarmStationFragment()
            }
        }
    }

    private fun bindClickListeners() {
        with(binding) {
            btnAction?.setOnClickListener { openCountryPicker() }
        }
    }

    private fun handleCompanyRole(countryItem : CountriesAlarmStation) {
        // Uses the default locale, so a code "se" is sent as "SE".
        searchCountry((countryItem.countryCode).uppercase(Locale.getDefault()))
    }

    fun searchCountry(countryName: String) {
        // For "SE" the filter string becomes "{code:SE}".
        val countryCriteria  = "{code:" + countryName + "}"
        AuthorizedUser.requireToken { token ->
            CountryRequests.fetchCountriesRestricted(
                    token = token,
                    restrict = countryCriteria,
                    actionOnSuccess = { receivedCountries(it) },
                    actionOnFail = { failedToReceiveCountries() }
            )
        }
    }

    private fun receivedCountries(countries: Array<CountryModel>) {
        // An empty array counts as a failure; with several matches only the first is kept.
        if (countries.isNotEmpty()) {
            countriesResult.postValue(Pair(false, countries.first()))
        } else failedToReceiveCountries()
    }

    private fun failedToReceiveCountries() {
        countriesResult.postValue(Pair(true, null))
    }

    private fun showAlarmStationFragment() {
        val alarmFragment = DorvoTiaFragment.newInstance(expectedCompanyRoles)
        // Does nothing if the fragment is detached from its activity; the same roles are passed on
        // to the new fragment.
        activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.flAlarmStation, alarmFragment)?.commit()
    }
}
