/*
 * Shows a confirmation after a user is created, with the user's name put into the message. It
 * closes itself when the button is pressed or three seconds after the view is created. While it is
 * shown, the activity's toolbar title is saved and blanked, and closing pops the back stack and
 * restores that title.
 */
package app.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.auth.popFragmentBackStack
import app.auth.viewBinding
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.UserAddedBinding2 as FragmentUserAddedBinding

/**
 * User added fragment.
 */
class UserAddedFragment : Fragment(R.layout.fragment_user_added) {

    companion object {

        /**
         * The name goes into the arguments bundle under "userName", the same key the userName
         * getter reads.
         */
        fun newInstance(userName: String): UserAddedFragment {
            val fragment = UserAddedFragment()
            fragment.arguments = Bundle().apply { putString("userName", userName) }
            return fragment
        }

    }


    private val binding by viewBinding(FragmentUserAddedBinding::bind)
    private var optionsMenu: Menu? = null
    private var timerDisposable: Disposable? = null

    private var toolbarTitle: CharSequence? = null

    /** Kept in the arguments, so a fragment recreated by the system names the same user. */
    private val userName: String
        get() = requireArguments().getString("userName")!!


    /**
     * Clearing first keeps other menus' items from stacking up. The saved reference lets onResume
     * show the close item.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.closeable_fragment_menu, menu)
        optionsMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timerDisposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The close item is handled as a back press.
            R.id.miClose -> activity?.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        val activity = activity as AppCompatActivity
        // Hides the up arrow, so the close item is the way out.
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        optionsMenu?.findItem(R.id.miClose)?.isVisible = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty listener makes the root clickable, so taps are taken here rather than reaching
        // views underneath.
        view.setOnClickListener { /* no-op */ }
        setHasOptionsMenu(true)

        val activity = activity as AppCompatActivity
        // Saved so applyToolbarTitle can put the title back when the fragment closes.
        toolbarTitle = activity.supportActionBar?.title
        (this.activity as AppCompatActivity).supportActionBar?.title = ""

        binding.action.setOnClickListener {
            applyToolbarTitle()
        }
        // Swaps the placeholder for the name, ignoring case.
        binding.message.text = getString(R.string.feature_panel_user_create_success).replace(
            "{{NAME}}", userName, ignoreCase = true
        )
        binding.action.setText(R.string.base_button_close)

        scheduleAutoClose()
    }


    private fun scheduleAutoClose() {
        val timer = Observable.timer(3, TimeUnit.SECONDS)
            .subscribeOn(AppSchedulers.mainThread())

        timer.subscribeBy {
            // Stops the timer from popping the back stack again after the fragment was already
            // closed or detached.
            if (isAdded && !isRemoving) {
                activity?.runOnUiThread {
                    applyToolbarTitle()
                }
            }
        }
    }

    /**
     * Both the button and the timer end here.
     */
    private fun applyToolbarTitle() {
        popFragmentBackStack()
        val activity = activity as AppCompatActivity
        activity.supportActionBar?.title = toolbarTitle
    }

}
