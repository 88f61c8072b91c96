/*
 * Shows a confirmation screen that hides the host action bar's title while it is open and restores
 * it on close. onViewCreated saves the current title and blanks it. The close button calls
 * setupToolbar, which pops the back stack and puts the saved title back. The options menu supplies
 * a close item that routes to the activity's back press.
 */
package app.common

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.auth.popFragmentBackStack
import app.auth.viewBinding
import app.binding.SuccessDialogBinding as AlarmStationSentBinding
import io.reactivex.rxjava3.disposables.Disposable
import org.dorbezo.mss.R

class AlarmStationSentFragment : Fragment(R.layout.fragment_application_alarm_station_sent) {
    private var disposable: Disposable? = null
    private var title: CharSequence? = null
    private var menu: Menu? = null
    private val binding by viewBinding(AlarmStationSentBinding::bind)

    /**
     * Pops first, then restores the title saved in onViewCreated; title is null if the action bar
     * had no title or was absent.
     */
    private fun setupToolbar() {
        popFragmentBackStack()
        (activity as AppCompatActivity).supportActionBar?.setTitle(title)
    }

    // Consumes clicks so they don't pass through to the views below
    private fun onEmptyClick(view: View) {
    }

    private fun onCloseButtonClick(view: View) {
        setupToolbar()
    }

    /**
     * Clears whatever the activity added so only the close menu shows, and keeps the menu so
     * onResume can reveal miClose.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.closeable_fragment_menu, menu)
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.miClose) {
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // If the menu hasn't been created yet, menu is null and this line does nothing.
        menu?.findItem(R.id.miClose)?.isVisible = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener(this::onEmptyClick)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)

        // Must run before the title is blanked, because setupToolbar restores this value; the
        // casts throw if the host isn't an AppCompatActivity.
        title = (activity as AppCompatActivity).supportActionBar?.title
        (activity as AppCompatActivity).supportActionBar?.title = ""

        binding.closeButton.setOnClickListener(this::onCloseButtonClick)
        binding.closeButton.setText(R.string.base_button_close)
    }
}
