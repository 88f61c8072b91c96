/*
 * Runs the screen for registering a key fob for one user index. It shows the pickable device types
 * and sends a register command over the shared WebSocket. It then waits up to 20 seconds for the
 * key fob store to report a created or updated fob with that index. A match moves on to the added
 * screen and an error backs out. Both the success path and the view's teardown send the
 * stop-registration command.
 */
package app.quarizo.dialog

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.fragment.app.Fragment
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.getActivityFragmentManager as findFragmentManager
import app.auth.hideKeyboardFromFragment
import app.auth.viewBinding
import app.binding.QuariZoAddingBinding
import app.cache.EntityChanges
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import commondialogs.DialogHelper
import devices.dialogfragment.DeviceAddingHintDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.AddingDeviceModel
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.runOnUiThread
import java.util.concurrent.TimeUnit

/**
 * Shows an options menu with no items and runs one registration session per view lifetime.
 */
class AddingQuariZoFragment : Fragment(R.layout.fragment_key_fob_adding) {

  private val binding by viewBinding(QuariZoAddingBinding::bind)

  /**
   * Store of key fobs keyed by Int; its created and updated streams are how the server's reply to
   * registerQuariZo reaches this screen.
   */
  private val quariZoSubject: EntityChanges<Int, QuariZo> = EntityLabs.keyFobsLab

  /**
   * Holds both session streams together, so one dispose call stops both.
   */
  private var disposable: Disposable? = null
  /**
   * Stays -1 unless newInstance sets it; it is sent to the server and used to match incoming fobs.
   */
  private var userIndex: Int = -1
  private var actionBarTitle: CharSequence? = null

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Removing every item leaves an empty menu, dropping items other menu owners added, while this
    // screen is shown.
    menu.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Stops the session streams first, so a late match or timeout cannot navigate or back out from
    // a torn-down view.
    disposable?.dispose()
    // Ends registration when the user leaves without a result; the success path sends the same
    // stop.
    subscribeToWebSocket()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
    (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.feature_quarizo_create_header)
    // Without this flag onCreateOptionsMenu is not called, so the menu would not be cleared.
    setHasOptionsMenu(true)
    setDevicesHolderView()
    // Listening starts before the register command is sent, so a reply that arrives after the send
    // is seen.
    subscribeForUserSession()

    WebSocketManager.instance.sendCommand(WebSocketCommandBuilder.instance.registerQuariZo(userIndex))

    // Read after setTitle, so it holds the header set above.
    actionBarTitle = (activity as AppCompatActivity).supportActionBar?.title
    hideKeyboardFromFragment()
  }

  private fun subscribeToWebSocket() {

    // Stop replies are handled on the computation scheduler, not the main thread.
    val stateChangeObservable = SubscriptionRegistry.registrationStopResponses.observeOn(IoSchedulers.computation())

    stateChangeObservable.subscribeBy(
      onNext = { succeed ->
        "succeed: $succeed"
      })

    // Sent after the reply listener is attached.
    WebSocketManager.instance.sendCommand(WebSocketCommandBuilder.instance.registerStop())
  }

  private fun setDevicesHolderView() {
    // Fills the view's Compose host; each device click is passed to showHintDialog.
    binding.addingView.setContent {
      AddableDevicesHolder(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        devices = buildDeviceModels(),
        actionOnClick = ::showHintDialog
      )
    }
  }

  private fun buildDeviceModels(): List<AddingDeviceModel> {
    // Three entries in display order; the first two share a name and hint and differ only by
    // device code and image.
    return listOf(
      AddingDeviceModel(
        deviceCode = DeviceType.QuariZo4B,
        name = getString(R.string.feature_quarizo_slides_quarizo),
        hint = getString(R.string.feature_quarizo_slides_comment),
        additionManualImage = null,
        composableAdditionImage = {
          Image(painter = painterResource(id = R.drawable.quarizo_4b), contentDescription = null)
        }
      ),
      AddingDeviceModel(
        deviceCode = DeviceType.QuariZoStandard,
        name = getString(R.string.feature_quarizo_slides_quarizo),
        hint = getString(R.string.feature_quarizo_slides_comment),
        additionManualImage = null,
        composableAdditionImage = {
          Image(painter = painterResource(id = R.drawable.quarizo_standard), contentDescription = null)
        }
      ),
      AddingDeviceModel(
        deviceCode = DeviceType.QuariZoPanic,
        name = getString(R.string.feature_quarizo_slides_panic_button),
        hint = getString(R.string.feature_quarizo_slides_comment),
        additionManualImage = null,
        composableAdditionImage = {
          Image(painter = painterResource(id = R.drawable.quarizo_panic), contentDescription = null)
        }
      )
    )
  }

  private fun showHintDialog(model: AddingDeviceModel) {
    // The dialog gets the whole clicked model, so its name, hint and image follow the clicked
    // device.
    val dialogFragment = DeviceAddingHintDialog.newInstance(model)
    DialogHelper.showDialogFragment(dialogFragment, findFragmentManager())
  }

  /**
   * Either a created or an updated key fob with this userIndex counts as success and opens
   * QuariZoAddedFragment. Each stream errors if 20 seconds pass with no emission, and the error
   * backs out of the screen. Because timeout comes before filter, items for other user indexes
   * also restart that timer.
   */
  private fun subscribeForUserSession() {
    // Each stream's onError disposes the shared composite, so if both time out, only the first one
    // backs out.
    val created = quariZoSubject.createdItems()
      .timeout(20, TimeUnit.SECONDS)
      .observeOn(AppSchedulers.mainThread())
      .filter { el -> el.value.userIndex == userIndex }
      .subscribeBy(
        onError = { disposable?.dispose(); runOnUiThread { activity?.onBackPressed() } },
        onNext = { entityPair ->
          subscribeToWebSocket()
          FragmentNavigator.clearAndReplaceFragment(
            fragment = QuariZoAddedFragment.newInstance(userIndex),
            supportFragmentManager = requireActivity().supportFragmentManager,
            containerId = R.id.flSession
          )
        }
      )

    // Same flow as created; a fob already known to the store shows up here, and the !! throws if
    // findFragmentManager returns null.
    val updated = quariZoSubject.updatedItems()
      .timeout(20, TimeUnit.SECONDS)
      .observeOn(AppSchedulers.mainThread())
      .filter { el -> el.value.userIndex == userIndex }
      .subscribeBy(
        onError = { disposable?.dispose(); runOnUiThread { activity?.onBackPressed() } },
        onNext = { entityPair ->
          subscribeToWebSocket()
          FragmentNavigator.clearAndReplaceFragment(
            fragment = QuariZoAddedFragment.newInstance(userIndex),
            supportFragmentManager = findFragmentManager()!!,
            containerId = R.id.flSession
          )
        }
      )

    // Replaces any earlier value; onDestroyView and both error handlers dispose through it.
    disposable = CompositeDisposable(created, updated)
  }

  companion object {

    /**
     * userIndex is sent with registerQuariZo and decides which created or updated key fobs count as
     * this one.
     */
    fun newInstance(userIndex: Int): AddingQuariZoFragment {

      // userIndex is set on the instance after construction, before the fragment is attached.
      return AddingQuariZoFragment().apply {
        this.userIndex = userIndex
      }
    }
  }
}
