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
import app.binding.UserRemovedBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R

/** Fragment shown after a user is successfully removed from the panel. */
class UserRemovedFragment : Fragment(R.layout.fragment_user_removed) {

    /**
      * View binding instance.  Accessing this property lazily invokes the
      * corresponding binding class.
      */
    private val binding: UserRemovedBinding by viewBinding(UserRemovedBinding::bind)

    /** Original title displayed by the containing Activity. */
    private var savedTitle: CharSequence? = null

    /** Handle to the options menu so we can modify its items. */
    private var optionsMenu: Menu? = null

    /**
      * Name of the removed user.  Assigned via [create] before the
      * fragment is displayed.
      */
    private var userName: String? = null

    /** Disposed when the fragment is detached. */
    private var subscription: Disposable? = null

    /**
     * userName is only set by create() and is not saved in the arguments, so after the fragment is
     * re-created it is null and the message shows an empty name.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prevent taps on the underlying layout
        view.setOnClickListener { }
        setHasOptionsMenu(true)
        // Remember existing title and replace with empty
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        // Read the title before it is blanked on the next lines; onDestroy puts this value back.
        savedTitle = supportActionBar?.title
        val supportActionBar2 = (activity as AppCompatActivity).supportActionBar
        supportActionBar2?.setTitle("")
        // Configure action button
        val actionButton = binding.action
        actionButton.setText(R.string.base_button_close)
        // ignoreCase is true, and every "{{NAME}}" in the string is replaced, not just the first.
        binding.description.text = getString(R.string.feature_device_delete_user_success).replace(
            "{{NAME}}",
            userName ?: "",
            true
        )
        binding.action.setOnClickListener { dismissScreen() }
        // A new countdown starts each time the view is created.
        scheduleAutoClose()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Drops items added by the activity or other fragments, so only the close item remains.
        menu.clear()
        inflater.inflate(R.menu.closeable_fragment_menu, menu)
        // Kept so onResume can show miClose. It is null until the menu has been created, so that
        // call is null-safe.
        this.optionsMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        super.onDestroy()
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.setTitle(savedTitle)
    }

    override fun onDetach() {
        super.onDetach()
        subscription?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.miClose) {
            dismissScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        optionsMenu?.findItem(R.id.miClose)?.setVisible(true)
    }

    /** Handles back navigation when the fragment is dismissed. */
    private fun dismissScreen() {
        popFragmentBackStack()
    }

    /**
      * Starts a three‑second countdown to auto‑close the fragment.  Once the
      * timer fires, the fragment is dismissed unless it is already being
      * removed or is detached.
      */
    private fun scheduleAutoClose() {
        // Observable.timer emits once, on RxJava's computation scheduler by default, so dismissal
        // is posted with runOnUiThread. The isRemoving/isDetached check stops a pop of a screen
        // that is already leaving, and activity?. skips it once detached.
        Observable.timer(3, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                if (!isRemoving && !isDetached) {
                    activity?.runOnUiThread {
                        dismissScreen()
                    }
                }
            })
    }

    companion object {
        /**
          * Creates a new instance of the fragment with the supplied user
          * [name].  The name is later injected into the completion message
          * displayed on the screen.
          */
        fun create(name: String?): UserRemovedFragment {
            // The name lives only in this field and does not survive re-creation.
            val fragment = UserRemovedFragment()
            fragment.userName = name
            return fragment
        }
    }
}
