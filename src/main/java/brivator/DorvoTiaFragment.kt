/*
 * Shows a grid of alarm stations filtered by the company roles given at creation, together with a
 * country field, a search box and an info dialog for each station. When the view is created it
 * reads the saved country from LocationPrefs and then does one of three things: loads stations,
 * opens the country picker, or swaps in AlarmStationCountryFragment. LiveData observers on
 * RegistrationViewModel then fill the grid and the hint text. Each resume reloads the application
 * status, which toggles the adapter's actions; when an application exists, it also loads that
 * application's account and entity. Applying from the dialog replaces the session container with
 * AlarmStationSentFragment.
 */
package brivator

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.auth.FragmentNavigator
import app.auth.viewBinding
import app.common.AlarmStationSentFragment
import app.session.LocationPrefs
import app.ui.adapters.AlarmStationAdapter
import app.ui2.DeviceFragment
import java.util.Locale
import org.dorbezo.mss.R
import app.binding.AlarmStationsBinding as FragmentAutonomusDorvoTiaBinding
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.ApplicationState
import org.dorbezo.mss.observeLiveData

class DorvoTiaFragment :
    DeviceFragment(R.layout.fragment_autonomus_alarm_server)  {


    companion object {

        fun newInstance(expectedCompanyRoles: List<CompanyRole>): DorvoTiaFragment =
            DorvoTiaFragment().apply {
                // Roles are stored by enum name, not CompanyRole.value, to match the valueOf
                // lookup in the getter. A fragment built without this factory throws on the first
                // read of expectedCompanyRoles.
                arguments = Bundle().apply { putStringArrayList("roles", ArrayList(expectedCompanyRoles.map { it.name })) }
            }
    }

    private val binding by viewBinding(FragmentAutonomusDorvoTiaBinding::bind)
    /**
     * Becomes true once the latest application status is anything other than Unknown, and is
     * passed to the station info dialog.
     */
    private var hasApplication = false
    private var countryObserved = false
    private var selectedStation: AlarmStation? = null
    /**
     * Set only by newInstance, which keeps it in the arguments, so a fragment recreated by the
     * system keeps it too.
     */
    val expectedCompanyRoles: List<CompanyRole>
        get() = requireArguments().getStringArrayList("roles")!!.map(CompanyRole::valueOf)
    private var application: ApplicationModel? = null
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * Grid span count starts at 2, and initRecyclerView raises it to 3 on screens wider than
     * wideScreenWidthPx.
     */
    private var columnCount=2
    /**
     * Compared against raw pixels, not dp, so a 1080-pixel-wide display exceeds it and gets three
     * columns.
     */
    private val wideScreenWidthPx=480

    lateinit var viewModel: RegistrationViewModel

    private fun handleEvent(event: AlarmStationLogoModel) {

    }

    /**
     * Callback handed to AlarmStationInfoDialogFragment. It needs an attached activity, because
     * the !! on supportFragmentManager throws otherwise. It then reloads the status so that
     * onApplicationChanged sees the new application.
     */
    private fun actionOnApplication() {
        val f = AlarmStationSentFragment()
        FragmentNavigator.clearAndReplaceFragment(
            f,
            activity?.supportFragmentManager!!,
            R.id.flSession
        )
        viewModel.loadApplicationStatus()
    }

    /**
     * Runs for every status other than Unknown. A missing alarmStationId is sent to both the
     * account and the entity load as -1.
     */
    private fun updateApplication(applicationModel: ApplicationModel) {
        observeSelectedStation()
        observeEvents()
        viewModel.loadAccount(applicationModel.alarmStationId ?: -1)
        viewModel.loadEntity(applicationModel.alarmStationId ?: -1)
        resolveApplicationState(applicationModel)
    }

    /**
     * The status is reloaded on every resume, so returning to this screen refreshes hasApplication
     * and the adapter's actions.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadApplicationStatus()
    }

    private fun updateCompanyComment(hasStation: Boolean) {
        binding.tvSearchHint.text = when (hasStation) {
            true -> requireContext().getText(R.string.feature_application_select_company_comment)

            false -> requireContext().getText(R.string.feature_application_select_company_no_company)
        }
    }


    private fun showDialogAlarmStation(alarmStation: AlarmStation, alarmStationLogo: Drawable?) {
        showDialogInActivity(
            AlarmStationInfoDialogFragment.newInstance(
                alarmStation,
                alarmStationLogo,
                ::actionOnApplication,
                hasApplication
            )
        )
    }


    private fun initRecyclerView() {
        if (isWideScreen()) columnCount = 3
        binding.rvAlarmStations.layoutManager =
            GridLayoutManager(context, columnCount)
        binding.rvAlarmStations.adapter = AlarmStationAdapter(::showDialogAlarmStation,columnCount)
        val spacing =
            resources.getDimensionPixelSize(R.dimen.space_grid_layout_alarm_station)
        binding.rvAlarmStations.addItemDecoration(ItemSpacingDecoration(spacing))

        binding.rvAlarmStations.adapter = AlarmStationAdapter(::showDialogAlarmStation,columnCount)


    }

    /**
     * The code is upper-cased before the lookup, so "de" is requested as "DE".
     */
    private fun updateCountryCode(d: CountryItem) {
        viewModel.loadCountries(d.countryCode.uppercase(Locale.getDefault()))
    }

    private fun isWideScreen()=
        resources.displayMetrics.widthPixels>wideScreenWidthPx

    /**
     * A null list just empties the grid. If the adapter is not an AlarmStationAdapter, the as?
     * cast makes the whole call do nothing.
     */
    private fun updateStationList(alarmStations: List<AlarmStation>?) {
        with(binding.rvAlarmStations.adapter as? AlarmStationAdapter) {
            this?.clearStations()
            this?.addStations(alarmStations ?: listOf())
        }
    }

    /**
     * An Unknown state hides the adapter's actions. Any other state loads the application's
     * details and shows the actions.
     */
    private fun onApplicationChanged(applicationModel: ApplicationModel) {
        application = applicationModel
        if (applicationModel.applicationState == ApplicationState.Unknown) {
            hasApplication = false
            startStationLoading()
        } else {
            hasApplication = true
            updateApplication(applicationModel)
            stopStationLoading()
        }
    }

    private fun startStationLoading() {
        with(binding.rvAlarmStations.adapter as? AlarmStationAdapter) {
            this?.hideActions()
        }
    }

    private fun stopStationLoading() {
        with(binding.rvAlarmStations.adapter as? AlarmStationAdapter) {
            this?.showActions()
        }
    }

    private fun observeStations() {
        viewModel.alarmStationsLiveData.observeLiveData(this) {
            updateStationList(it)
            // The hint switches to the no-company message whenever the returned list is empty.
            updateCompanyComment(it.isNotEmpty())
        }
    }

    private fun observeApplication() {
        viewModel.applicationLiveData.observeLiveData(this) {
            onApplicationChanged(it)
        }
    }

    /**
     * Replaces the content of flAlarmStation and passes the same roles on. Nothing happens while
     * the fragment is detached from its activity.
     */
    private fun showAlarmStationFragment() {
        val f = AlarmStationCountryFragment.newInstance(expectedCompanyRoles)
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.flAlarmStation, f)
            ?.commit()
    }

    /**
     * When the first component is true, the screen hands over to AlarmStationCountryFragment.
     * Otherwise the second component must be non-null; it is saved as the location, and
     * loadCountry then shows it in the country field.
     */
    private fun observeCountry() {
        viewModel.countryLiveData.observeLiveData(this) {
            if (it.first) {
                showAlarmStationFragment()
            } else {
                LocationPrefs.save(requireContext(), it.second!!)
                loadCountry()
                viewModel.loadAlarmStations(expectedCompanyRoles)
            }
        }
    }

    private fun observeSelectedStation() {
        viewModel.stationLiveData.observeLiveData(this) {
            setSelectedStation(it)

        }
    }

    private fun setSelectedStation(alarmStation: AlarmStation?) {
        selectedStation = alarmStation
    }

    private fun observeEvents() {
        viewModel.entityLiveData.observeLiveData(this) {
            handleEvent(it)
        }
    }

    private fun resolveApplicationState(application: ApplicationModel) {
        ApplicationState.values()
            .firstOrNull { state -> state.value == application.status }
            ?: run { ApplicationState.New }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSearchCloseButton() {
        // Looks up the platform SearchView close button by its resource name at runtime.
        val crossImage =
            binding.svSearchField.context.resources.getIdentifier(
                "android:id/search_close_btn",
                null,
                null
            )
        val crossView: View =
            binding.svSearchField.findViewById(crossImage)

        // Returning false lets normal touch handling continue after performClick, so the button
        // still clears the query. onQueryTextChange then turns that empty query into an unfiltered
        // reload.
        crossView.setOnTouchListener { v, event ->
            v.performClick()
            false
        }
    }

    private fun initSearchListener() {
        binding.svSearchField.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false keeps SearchView's default submit handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                viewModel.loadAlarmStations(expectedCompanyRoles, query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Only an empty query triggers a reload; other typing waits for a submit.
                if (newText == "") {
                    viewModel.loadAlarmStations(expectedCompanyRoles)
                }
                return false
            }
        })
    }

    private fun showCountryPicker() {
        showDialogInActivity(CountrySelectDialogFragment.create(::selectCountry,expectedCompanyRoles))
    }

    private fun selectCountry(d: CountryItem) {
        // The country observer is attached once, just before the first load that feeds it.
        if (!countryObserved) {
            countryObserved = true
            observeCountry()
        }

       updateCountryCode(d)
    }




    /**
     * Three outcomes come from LocationPrefs. The no-country flag opens
     * AlarmStationCountryFragment, a saved location is displayed and its stations are loaded, and
     * no location opens the country picker.
     */
    private fun loadCountry() {
        val locationKey = LocationPrefs.getKey(requireContext())
        if (LocationPrefs.isNoCountry(requireContext())) {
            showAlarmStationFragment()
        } else {
            if (LocationPrefs.hasLocation(requireContext())) {

                // The !! relies on hasLocation being true only when getKey returns a non-null key.
                binding.fieldViewCountry.setValueText(CountryItem(locationKey!!).toDisplayString())
                viewModel.loadAlarmStations(expectedCompanyRoles)
            } else {
                showCountryPicker()
            }
        }

    }

    private fun initClickListener() {
        binding.fieldViewCountry.setOnClickListener { showCountryPicker() }
    }

    private fun initSearch() {
        initSearchListener()
        initSearchCloseButton()

    }

    /**
     * viewModel must be assigned before loadCountry, because loadCountry may call
     * loadAlarmStations right away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[RegistrationViewModel::class.java]
        loadCountry()
        initClickListener()
        observeApplication()
        observeStations()
        initSearch()
        initRecyclerView()


    }
}
