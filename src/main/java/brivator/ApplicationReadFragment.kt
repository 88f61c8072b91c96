/*
 * Shows one application and its alarm station read-only, with a button that opens a revoke dialog.
 * newInstance stores both objects as JSON in the arguments, and they are decoded lazily when
 * populateViews first reads them; the icon is passed in as a plain field. onViewCreated saves the
 * action bar title and blanks it, and configureToolbar restores it after a successful revoke, then
 * pops and clears the back stack. The close menu item goes back like the system back action.
 */
package brivator

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.auth.AlarmStationNames
import app.auth.FragmentNavigator
import app.auth.JsonUtil
import app.auth.popFragmentBackStack
import app.auth.viewBinding
import app.binding.AlarmStationItemBinding as FragmentApplicationReadBinding
import commondialogs.DialogHelper
import io.reactivex.rxjava3.disposables.Disposable
import org.dorbezo.mss.R
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.ApplicationState

class ApplicationReadFragment : Fragment(R.layout.fragment_application_read) {

    private var menu: Menu? = null
    private var icon: Drawable? = null

    private val binding by viewBinding(FragmentApplicationReadBinding::bind)

    private var title: CharSequence? = null
    /**
     * Decoded on first access; if the "alarmStation" argument is missing, the !! throws.
     */
    private val alarmStation by lazy { JsonUtil.fromJson(requireArguments().getString("alarmStation")!!, AlarmStation::class.java) }
    private val applicationStatus by lazy { JsonUtil.fromJson(requireArguments().getString("application")!!, ApplicationModel::class.java) }
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener(::onViewClicked)
        setHasOptionsMenu(true)
        // Kept so configureToolbar can put this title back after a revoke.
        title = (activity as AppCompatActivity).supportActionBar?.title

        (activity as AppCompatActivity).supportActionBar?.title = ""

        populateViews()
        setupClickListeners()
    }

    // Swallows clicks so they do not reach views underneath this fragment.
    private fun onViewClicked(view: View) {
    }

    private fun setupClickListeners() {
        binding.btnAction?.setOnClickListener {
            onRevokeClicked()
        }
    }

    private fun onRevokeClicked() {
        revokeApplication()
    }

    private fun populateViews() {
        with(binding) {
            tvApplicantPhoneValue.text = applicationStatus.applicantPhone
            tvApplicantAddressValue.text = applicationStatus.deviceAddress
            tvApplicantNoteValue.text = applicationStatus.info
            // The icon is null after the system recreates the fragment, because it is not in the
            // arguments; the image view then keeps whatever the layout gives it.
            icon?.let {
                ivAlarmStationLogo.setImageDrawable(it)
            }
            tvAlarmStationName.text = AlarmStationNames.getLocalizedName(requireContext(), alarmStation)

            // New and InProcess share one label, and Unknown uses its own string resource.
            tvApplicationStatus.setText(
                when (applicationStatus.applicationState) {
                    ApplicationState.New, ApplicationState.InProcess -> R.string.feature_application_status_in_process
                    ApplicationState.Unknown -> ApplicationState.Unknown.stringRes
                }
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.closeable_fragment_menu, menu)
        // Stored so onResume can show the close item; until this runs, onResume finds no menu and
        // does nothing.
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Close triggers back navigation, but the item is still passed to super, and the
            // method returns super's result either way.
            R.id.miClose -> activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        menu?.findItem(R.id.miClose)?.run {
            isVisible = true
        }
    }

    private fun revokeApplication() {
        // applicationRevokeSuccess is passed to the dialog as its callback, and nothing in this
        // class calls it directly.
        DialogHelper.showDialogFragment(
            RevokeApplicationDialogFragment
                .create(applicationStatus, ::applicationRevokeSuccess),
            activity?.supportFragmentManager!!
        )
    }

    private fun applicationRevokeSuccess() {
        configureToolbar()
        // Pushes (false, null) to the shared status subject only after the title and back stack
        // have been reset.
        StatusSubjectHolder.statusSubject.onNext(Pair(false, null))
    }

    private fun configureToolbar() {
        (activity as AppCompatActivity).supportActionBar?.title = title
        popFragmentBackStack()
        FragmentNavigator.clearBackStack(activity?.supportFragmentManager)
    }

    companion object {
        fun newInstance(
            applicationStatus: ApplicationModel,
            alarmStation: AlarmStation,
            drawable: Drawable?
        ): Fragment {
            // applicationStatus and alarmStation are kept in the arguments (as JSON), so a fragment
            // recreated by the system shows them again; the icon is set directly and is then lost.
            return ApplicationReadFragment().apply {
                arguments = Bundle().apply {
                    // The keys must match those read by the lazy properties above.
                    putString("application", JsonUtil.toJson(applicationStatus))
                    putString("alarmStation", JsonUtil.toJson(alarmStation))
                }
                this.icon = drawable
            }
        }
    }
}
