/*
 * Shows an alarm station's phone, localized name, description and logo for an application passed
 * in as JSON arguments, and its action button replaces the flSession container with
 * ApplicationReadFragment. onViewCreated gets the view model, attaches the observers and then asks
 * the view model to load the station and the logo by the application's station id. The station
 * observer fills the lateinit alarmStation field that the title update and the navigation both
 * rely on. Before it is cleared to empty, the action bar title is stored in title.
 */
package brivator

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.auth.AlarmStationNames
import app.auth.FragmentNavigator
import app.auth.JsonUtil
import app.auth.viewBinding
import org.dorbezo.mss.R
import app.binding.AlarmStationBinding as FragmentApplicationAlarmStationBinding
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.observeLiveData
import app.ui2.DeviceFragment

class ApplicationAlarmStationFragment : DeviceFragment(R.layout.fragment_application_alarm_station) {

    private val binding: FragmentApplicationAlarmStationBinding by viewBinding(FragmentApplicationAlarmStationBinding::bind)

    private lateinit var viewModel: ApplicationAlarmStationViewModel
    /** Kept in the arguments (as JSON), so a fragment recreated by the system shows it again. */
    private val applicationModel by lazy { JsonUtil.fromJson(requireArguments().getString("application")!!, ApplicationModel::class.java) }
    private lateinit var alarmStation: AlarmStation

    /**
     * Action bar title as it was when the view was created.
     */
    private var title: CharSequence? = null

    /**
     * Does nothing until alarmStation has been delivered by the observer, since the lateinit field
     * throws when read unset. The logo drawable is whatever is currently shown, possibly none.
     */
    private fun openSessionFragment() {
        if (!::alarmStation.isInitialized) return
        FragmentNavigator.replaceFragment(
            ApplicationReadFragment.newInstance(
                applicationStatus = applicationModel,
                alarmStation = alarmStation,
                drawable = binding.ivAlarmStationLogo.drawable
            ),
            activity?.supportFragmentManager!!,
            R.id.flSession
        )
    }

    private fun updateTitles(alarmStation: AlarmStation) {
        binding.apply {
            // The phone comes from the parameter, but the name and description below read the
            // field, so they rely on the observer assigning the field first.
            tvAlarmStationPhone.text = "${getString(R.string.feature_phone_number_title)}: ${alarmStation.systemPhone}"
            tvAlarmStationDescription.text = AlarmStationNames.getLocalizedDescription(requireContext(), this@ApplicationAlarmStationFragment.alarmStation)
            tvAlarmStationName.text = AlarmStationNames.getLocalizedName(requireContext(), this@ApplicationAlarmStationFragment.alarmStation)
        }
    }

    private fun updateLogo(logo: AlarmStationLogoModel?) {
        // A null logo passes null, which leaves the image view empty.
        binding.ivAlarmStationLogo.setImageBitmap(logo?.decodeLogo())
    }

    /**
     * Registered on the root view only so that it is clickable; taps on it do nothing.
     */
    private fun onRootClick(@Suppress("UNUSED_PARAMETER") view: View) = Unit

    private fun onSessionButtonClick(@Suppress("UNUSED_PARAMETER") view: View) =
        openSessionFragment()

    private fun setupOptionalViews() {
    }

    private fun bindClickListeners() {
        // Safe call because btnAction is nullable in the binding; with no button there is no way
        // to open the session.
        binding.btnAction?.setOnClickListener { onSessionButtonClick(it) }
    }

    private fun observeAlarmStation() =
        viewModel.alarmStationLiveData.observeLiveData(this) {
            // Must run before updateTitles, which reads this field rather than its argument.
            alarmStation = it
            updateTitles(it)
        }

    private fun observeLogo() =
        viewModel.applicationLogoLiveData.observeLiveData(this) {
            updateLogo(it)
        }

    companion object {

        /**
         * Must be built through newInstance, which puts applicationModel in the arguments.
         */
        fun newInstance(applicationStatus: ApplicationModel): Fragment =
            ApplicationAlarmStationFragment().apply {
                // Uses the same "application" key that the lazy applicationModel reads back.
                arguments = Bundle().apply { putString("application", JsonUtil.toJson(applicationStatus)) }
            }
    }

    /*
     * Fragment life cycle functions
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener(this::onRootClick)

        // Scoped to this fragment, so the same view model is returned after the view is recreated.
        viewModel = ViewModelProvider(this).get(ApplicationAlarmStationViewModel::class.java)

        // The observers are attached before the loads start.
        observeAlarmStation()
        observeLogo()

        // Both loads use the same id, and they fall back to -1 when the application has no
        // alarmStationId.
        viewModel.loadAlarmStation(applicationModel.alarmStationId ?: -1L)
        viewModel.loadApplicationLogo(applicationModel.alarmStationId ?: -1L)

        title = (activity as AppCompatActivity).supportActionBar?.title
        (activity as AppCompatActivity).supportActionBar.also { actionBar ->
            actionBar?.title = ""
        }

        setupOptionalViews()

        bindClickListeners()
    }
}
