/*
 * Screen shown after a device is removed, with an icon, a message and a close button. It leaves by
 * popping the fragment back stack, either when the close button is pressed or three seconds after
 * the view is created. The close item in the options menu instead goes through the activity's back
 * handling. Create it with newInstance, which supplies the icon and the message. The timer
 * subscription lives only as long as the view and is disposed in onDestroyView.
 */
package app.adding

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.auth.popFragmentBackStack
import app.auth.viewBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.RemovedDeviceBinding as FragmentDeviceRemovedBinding

class DeviceRemovedFragment : Fragment(R.layout.fragment_device_removed) {

    /**
     * Holds the three-second timer from onViewCreated; disposing it in onDestroyView stops a late
     * tick from popping the back stack once the view is gone.
     */
    private var disposable: Disposable? = null
    private var menu: Menu? = null
    private var icon: Drawable? = null
    /**
     * Set only by newInstance, which keeps it in the arguments, so a fragment recreated by the
     * system shows the same message.
     */
    private val messageResource: String
        get() = arguments?.getString("message") ?: ""
    private val binding by viewBinding(FragmentDeviceRemovedBinding::bind)

    private fun setupCloseButton() {
        binding.action?.setOnClickListener { closeScreen() }
    }

    private fun bindContent() {
        binding.action.setText(R.string.base_button_close)
        // Without this call onCreateOptionsMenu is not invoked, and the close item never appears.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar?.title = ""
        binding.deviceIcon.setImageDrawable(icon)
        binding.message.text = messageResource
    }

    private fun closeScreen() {
        popFragmentBackStack()
    }

    companion object Factory {
        /**
         * The icon is kept in a field, while the message goes into the arguments under "message".
         */
        fun newInstance(icon: Drawable?, message: String) =
            DeviceRemovedFragment().also {
                it.icon = icon
                it.arguments = Bundle().apply { putString("message", message) }
            }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items that other menu owners added, so this screen shows only the
        // close menu.
        menu.clear()
        inflater.inflate(R.menu.closeable_fragment_menu, menu)
        // Kept so onResume can make the close item visible; before the menu exists the safe calls
        // there do nothing.
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.miClose) {
            (activity as? AppCompatActivity)?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        menu?.findItem(R.id.miClose)?.isVisible = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
        setupCloseButton()
        // The tick is observed on the main thread because closeScreen works with the fragment back
        // stack.
        disposable = Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { closeScreen() }
    }
}
