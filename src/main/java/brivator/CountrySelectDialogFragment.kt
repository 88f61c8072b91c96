/*
 * Shows a dialog that lists countries fetched from the server and passes the chosen one to a
 * callback. It must be built through create(), which sets the callback and the role list that the
 * reset button needs. Once the view exists, the confirm button starts disabled, click listeners
 * are wired and the country list is requested. A tap on a row runs pickCountryFromList, which
 * stores the choice and enables confirm. Confirm passes that country, or one built from the mobile
 * network's country code when none was picked. Reset clears the saved location and swaps in a
 * roles fragment.
 */
package brivator

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import app.auth.AuthorizedUser
import app.auth.viewBinding
import app.network.CountryRequests
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.session.LocationPrefs
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import org.dorbezo.mss.R
import app.binding.CountrySelectionBinding as DialogSelectAlarmStationCountryBinding
import brivator.CountryItem as CountriesAlarmStation
import org.dorbezo.mss.model.CountryModel

class CountrySelectDialogFragment : BaseDialogFragment(contentLayoutId = R.layout.dialog_select_alarm_station_country) {

    private val binding by viewBinding(DialogSelectAlarmStationCountryBinding::bind)

    private var selectedCountry: CountriesAlarmStation? = null
    private lateinit var actionOnConfirm: (CountriesAlarmStation) -> Unit
    private val disposables = CompositeDisposable()

    /**
     * The response may arrive after the fragment lost its context; the view is then left alone.
     */
    private fun receivedAllCountries(countries: Array<CountryModel>) {
        if (context == null) return

        // Each country code becomes one list item, and the adapter reports a tapped item back
        // through pickCountryFromList.
        val countryItems = countries.map { CountriesAlarmStation(it.code) }

        binding.countiesList.adapter = CountryAdapter(countryItems, this::pickCountryFromList)
    }

    private fun setupClickListeners() {
        binding.actionButton.setOnClickListener(this::onConfirmClicked)
        binding.cancelButton.setOnClickListener(this::onCancelClicked)
        binding.noCountryButton.setOnClickListener(this::onResetClicked)
    }

    private fun onConfirmClicked(v: View) {
        // With no row tapped, the country comes from the telephony network instead of the list.
        val country = selectedCountry ?: getDefaultCountry()
        actionOnConfirm(country)
        dismiss()
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }

    private fun onResetClicked(v: View) {
        // The order is fixed: the saved location is cleared, then the roles fragment replaces the
        // content of flAlarmStation, then the dialog closes.
        clearSavedCountry()
        showRolesFragment()
        dismiss()
    }

    private fun clearSavedCountry() {
        LocationPrefs.clear(requireContext())
    }

    private fun setupDivider() {
        val d = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        d.setDrawable(requireContext().getDrawable(R.drawable.ic_horizontal_dash_divider)!!)
        binding.countiesList.addItemDecoration(d)
    }

    private fun failedToReceiveAllCountries() {

    }

    private fun setupView() {
        setupDivider()
        // The button stays dimmed and disabled until pickCountryFromList runs for a tapped row.
        binding.actionButton.isEnabled = false
        binding.actionButton.alpha = 0.5f
    }

    private fun showRolesFragment() {
        // This reads expectedCompanyRoles, which only create() assigns.
        val rolesFragment = AlarmStationCountryFragment.newInstance(expectedCompanyRoles)
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.flAlarmStation, rolesFragment)
            ?.commit()
    }

    // Falls back to the country of the current mobile network
    private fun getDefaultCountry(): CountriesAlarmStation {
        // The as? cast yields null when there is no activity or the service is not a
        // TelephonyManager.
        val manager = activity?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val countryCode = manager?.networkCountryIso
        return CountriesAlarmStation(countryCode!!)
    }

    private fun pickCountryFromList(country: CountriesAlarmStation) {
        binding.currentCountryView.text = country.toDisplayString()
        // This value takes precedence over the network country when confirm is pressed.
        selectedCountry = country
        binding.actionButton.isEnabled = true
        binding.actionButton.alpha = 1f
    }

    fun loadCountries() {
        // The fetch runs inside the callback that receives the token, and its result goes to
        // receivedAllCountries on success or to failedToReceiveAllCountries otherwise.
        AuthorizedUser.requireToken { token ->
            CountryRequests.fetchCountries(token, this::receivedAllCountries, this::failedToReceiveAllCountries)
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog is stretched to full height each time it starts.
        DialogHelper.setFullHeight(dialog)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no callback, so
        // it closes itself.
        if (!::actionOnConfirm.isInitialized) {
            dismiss()
            return
        }

        // Listeners and the request start only after the callback check, so a recreated dialog
        // never loads countries.
        setupClickListeners()
        setupView()
        loadCountries()
    }

    /**
     * The roles handed to the roles fragment when the country is reset.
     */
    lateinit var expectedCompanyRoles: List<CompanyRole>

    companion object {
        // Both lateinit fields are assigned only here; a dialog built otherwise closes itself.
        fun create(actionOnConfirm: (CountriesAlarmStation) -> Unit, expectedCompanyRoles: List<CompanyRole>) = CountrySelectDialogFragment().apply {
            this.actionOnConfirm = actionOnConfirm
            this.expectedCompanyRoles = expectedCompanyRoles
        }
    }
}
