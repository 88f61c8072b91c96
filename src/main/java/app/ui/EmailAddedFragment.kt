/*
 * Shows a confirmation screen that hides the activity's toolbar title while it is visible and puts
 * it back when the user closes it with the action button. onViewCreated saves the current action
 * bar title into toolbarTitle and then blanks it. applyToolbarTitle later pops the back stack and
 * writes the saved title back. onCreateOptionsMenu keeps the menu so that onResume can show the
 * close item, and that item goes through the activity's back handling.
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
import org.dorbezo.mss.R
import app.binding.UserAddedBinding2 as FragmentEmailAddedBinding

class EmailAddedFragment : Fragment(R.layout.fragment_email_added) {

    private val binding by viewBinding(FragmentEmailAddedBinding::bind)
    private var optionsMenu: Menu? = null
    private var timerDisposable: Disposable? = null

    private var toolbarTitle: CharSequence? = null


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears any items already in the menu so that only the close menu is shown while this
        // screen is up.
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
            R.id.miClose -> activity?.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        val activity = activity as AppCompatActivity
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // optionsMenu is null until onCreateOptionsMenu has run, so the safe calls skip this step
        // in that case.
        optionsMenu?.findItem(R.id.miClose)?.isVisible = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A click listener makes the root view clickable, so taps on empty areas stop here and do
        // not reach views underneath.
        view.setOnClickListener { /* no-op */ }
        setHasOptionsMenu(true)

        val activity = activity as AppCompatActivity
        // The title must be read before it is blanked on the next line, because applyToolbarTitle
        // needs it to restore the toolbar.
        toolbarTitle = activity.supportActionBar?.title
        (this.activity as AppCompatActivity).supportActionBar?.title = ""

        binding.action.setOnClickListener {
            applyToolbarTitle()
        }
        binding.action.setText(R.string.base_button_close)
    }


    private fun applyToolbarTitle() {
        popFragmentBackStack()
        val activity = activity as AppCompatActivity
        activity.supportActionBar?.title = toolbarTitle
    }

}
