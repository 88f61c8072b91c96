/*
 * Runs the screen that puts the panel into device registration mode and waits for the first newly
 * registered device. On view creation it subscribes for one registration reply and sends the
 * register-any-extender command. A non-failed reply sets registrationInProgress, shows the device
 * hint grid and subscribes to five entity labs. A failed reply offers a confirm dialog that
 * repeats the request, and any stream error clears the back stack. Leaving the view, or resuming
 * with the display off, disposes every subscription and sends the stop command, so the panel
 * leaves registration mode whenever the screen goes away.
 */
package app.adding

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import brivator.ItemSpacingDecoration
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.FragmentNavigator
import app.auth.clearFragmentBackStack
import app.auth.getActivityFragmentManager
import app.auth.popFragmentManagerBackStack
import app.auth.viewBinding
import app.extender.EntityNotifiers
import app.extender.EntityLabs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.ui2.DeviceFragment
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import commondialogs.DialogHelper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import devices.dialogfragment.DeviceAddingHintDialog
import events.Notification
import org.dorbezo.mss.R
import app.binding.BindPanelBinding as FragmentAddingDeviceBinding
import org.dorbezo.mss.model.AddingDeviceModel
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.runOnUiThread
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * Flow: subscribe to the registration reply, then ask the panel to register any extender. After a
 * non-failed reply, the device grid appears and five entity streams are watched. The first created
 * Sensor, Keyboard, Repeater, Relay or RalveVio sends the stop command and opens that entity's
 * list screen.
 */
class AddingDeviceFragment : DeviceFragment(R.layout.fragment_adding_device) {
    /**
     * Every view helper below reads this binding, and each runs from onViewCreated or a later
     * callback.
     */
    private val binding by viewBinding(FragmentAddingDeviceBinding::bind)

    /**
     * Holds only the registration-reply subscription, kept apart from disposables so that a failed
     * reply can drop it while no entity streams exist yet.
     */
    private var devicesSubscription: Disposable? = null
    /**
     * Starts false and is set to true only after a non-failed registration reply; nothing in this
     * class sets it back to false.
     */
    private var registrationInProgress = false
    private var registrationType: EntityNotifiers = EntityNotifiers
    /**
     * Collects the five entity-stream subscriptions. Once cancelSubscriptions disposes it, RxJava
     * disposes anything added later right away, so a retry after that point would not keep its
     * entity streams.
     */
    private var disposables = CompositeDisposable()


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items added by the superclass or the activity, so this screen never shows
        // menu actions.
        menu.clear()
    }


    companion object {}


    override fun onDestroyView() {
        super.onDestroyView()

        // This runs before the title is reset, and cancelSubscriptions also sends the stop
        // command, so navigating away ends registration on the panel too.
        cancelSubscriptions()

        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.feature_panel_navigation_system)
    }

    override fun onResume() {
        super.onResume()

        // The safe cast yields null when the fragment has no context; then isInteractive is null,
        // the comparison with false fails, and the screen stays.
        val powerManager = this@AddingDeviceFragment.context?.getSystemService(Context.POWER_SERVICE) as? PowerManager

        // Leave the screen once the device display has been switched off
        if (powerManager?.isInteractive == false) {
            // Disposing before popping prevents a late entity emission from replacing the session
            // fragment after the pop.
            cancelSubscriptions()
            // Pops this fragment off the back stack, so a screen that was switched off does not
            // stay in registration mode.
            this@AddingDeviceFragment.popFragmentManagerBackStack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds the grid adapter and hint text, which updateRegistrationView then hides because
        // no reply has arrived yet.
        setupInfoText()
        updateRegistrationView()
        // Runs last so the reply subscription exists before the register command goes out.
        initRegistrationMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setHasOptionsMenu(false)
        // Also sets the header title, which onDestroyView later replaces with the navigation
        // title.
        setupActionBar()
    }

    /**
     * Watches the zone-extender lab. Each created item sends the stop command and opens that
     * item's list screen, and any error clears the back stack.
     */
    private fun subscribeToZoneExtenders() : Disposable {
        return EntityLabs.zoneExtendersLab.createdItems()
            .observeOn(AppSchedulers.mainThread())
            .subscribeBy(
                onError = { _ -> showRestartDialog() },
                onNext = { notification ->
                    startRegistration()
                    showNotificationDialog(notification)
                },
            )
    }

    /**
     * Same handling as the zone-extender stream, here for created sensors.
     */
    private fun subscribeToSensors() : Disposable {
        return EntityLabs.sensorsLab.createdItems()
            .observeOn(AppSchedulers.mainThread())
            .subscribeBy(
                onError = { _ -> showRestartDialog() },
                onNext = { notification ->
                    startRegistration()
                    showNotificationDialog(notification)
                },
            )
    }

    /**
     * The 30-second timeout turns a missing reply into a TimeoutException, which reaches onError
     * and clears the back stack. take(1) ends the stream after the first reply, so later replies
     * are ignored.
     */
    private fun subscribeToRegistrationReply() : Disposable {
        val observable = WebSocketSubscriptions.deviceAddResponses
            .timeout(30, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.mainThread())
            .take(1)

        return observable
            .subscribeBy(
                onError = { _ -> showRestartDialog() },
                onNext = { reply ->
                    if (!reply.failed()) {
                        // The flag is set first because updateRegistrationView reads it to switch
                        // from the waiting text to the device grid.
                        registrationInProgress = true
                        updateRegistrationView()
                        // Entity streams start only now, so creations seen before a confirmed
                        // reply are not observed.
                        subscribeToAllNotifiers()
                    } else {
                        // The subscription has already completed through take(1). Disposing it
                        // here matters because the retry dialog will store a new one in the same
                        // field.
                        devicesSubscription?.dispose()
                        showAwaitConnectionError()
                    }
                },
            )
    }

    /**
     * Called before each stop command is sent, so the reply stream is already observed when the
     * command goes out.
     */
    private fun subscribeToRegistrationStop() {
        WebSocketSubscriptions.registrationStopResponses
            .observeOn(IoSchedulers.computation())
            .subscribeBy(
                onError = { e -> "failed stop registration: ${e.message}" },
                onNext = { succeed -> "succeed: $succeed" },
            )
    }


    /**
     * Same handling as the other entity streams, for created repeaters.
     */
    private fun subscribeToRepeaters() : Disposable {

        return EntityLabs.repeatersLab.createdItems()
            .observeOn(AppSchedulers.mainThread())
            .subscribeBy(
                onError = { _ -> showRestartDialog() },
                onNext = { notification ->
                    startRegistration()
                    showNotificationDialog(notification)
                },
            )
    }

    /**
     * Same handling as the other entity streams, for created keyboards.
     */
    private fun subscribeToKeyboards() : Disposable {
        return EntityLabs.keyboardsLab.createdItems()
            .observeOn(AppSchedulers.mainThread())
            .subscribeBy(
                onError = { _ -> showRestartDialog() },
                onNext = { notification ->
                    startRegistration()
                    showNotificationDialog(notification)
                },
            )
    }

    /**
     * Same handling as the other entity streams, for created relays.
     */
    private fun subscribeToRelays() : Disposable {
        return EntityLabs.relaysLab.createdItems()
            .observeOn(AppSchedulers.mainThread())
            .subscribeBy(
                onError = { _ -> showRestartDialog() },
                onNext = { notification ->
                    startRegistration()
                    showNotificationDialog(notification)
                },
            )
    }


    /**
     * Clears the activity back stack on the UI thread. Every stream error handler calls this,
     * including the registration-reply timeout.
     */
    private fun showRestartDialog() {
        runOnUiThread {
            clearFragmentBackStack()
        }
    }

    /**
     * Clears the container's stack and puts the fragment into R.id.flSession. requireActivity
     * throws if the fragment is already detached.
     */
    private fun replaceSessionFragment(fragment: Fragment) {
        FragmentNavigator.clearAndReplaceFragment(
            fragment,
            requireActivity().supportFragmentManager,
            R.id.flSession,
        )
    }

    /**
     * Sends the stop command after subscribing to its reply. It runs on each entity emission and
     * from cancelSubscriptions.
     */
    private fun startRegistration() {
        subscribeToRegistrationStop()
        WebSocketManager.send(WebSocketCommandBuilder.registerStop())
    }

    private fun actionOnDeviceClick(model: AddingDeviceModel) {
        // A tap only shows guidance and does not change the registration state.
        showDeviceDialog(model)
    }

    /**
     * Builds seventeen hint models, and list order is grid order. With three columns that gives
     * five full rows and a sixth row of two items.
     */
    private fun buildAddingDeviceModels(): List<AddingDeviceModel> {
        return listOf(
            AddingDeviceModel(
                deviceCode = DeviceType.Wdc,
                name = getString(R.string.feature_device_register_extender_slides_wdcout_title),
                hint = getString(R.string.feature_device_register_extender_slides_wdcout_comment),
                additionManualImage = R.drawable.adding_wdc,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.WdcLong,
                name = getString(R.string.feature_device_register_extender_slides_wdc_title),
                hint = getString(R.string.feature_device_register_extender_slides_wdc_comment),
                additionManualImage = R.drawable.adding_wdc_long,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.WdcMini,
                name = getString(R.string.feature_device_register_extender_slides_wdcmini_title),
                hint = getString(R.string.feature_device_register_extender_slides_wdcmini_comment),
                additionManualImage = R.drawable.adding_wdc_mini,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.PirSimple,
                name = getString(R.string.feature_device_register_extender_slides_pir_title),
                hint = getString(R.string.feature_device_register_extender_slides_pir_comment),
                additionManualImage = R.drawable.adding_maks_pir,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.PirOutdoor,
                name = getString(R.string.feature_device_register_extender_slides_pirout_title),
                hint = getString(R.string.feature_device_register_extender_slides_pirout_comment),
                additionManualImage = R.drawable.adding_maks_pir_outdoor,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.KeypadG4,
                name = getString(R.string.feature_device_register_extender_slides_keypad_title),
                hint = getString(R.string.feature_device_register_extender_slides_keypad_comment),
                additionManualImage = R.drawable.adding_maks_keypad,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.KeypadG1,
                name = getString(R.string.feature_device_register_extender_slides_keypadmini_title),
                hint = getString(R.string.feature_device_register_extender_slides_keypadmini_comment),
                additionManualImage = R.drawable.adding_maks_keypad_mini,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Siren,
                name = getString(R.string.feature_device_register_extender_slides_siren_title),
                hint = getString(R.string.feature_device_register_extender_slides_siren_comment),
                additionManualImage = R.drawable.adding_maks_siren,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.SirenOutdoor,
                name = getString(R.string.feature_device_register_extender_slides_sirenout_title),
                hint = getString(R.string.feature_device_register_extender_slides_sirenout_comment),
                additionManualImage = R.drawable.adding_siren_outdoor,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Smoke,
                name = getString(R.string.feature_device_register_extender_slides_smoke_title),
                hint = getString(R.string.feature_device_register_extender_slides_smoke_comment),
                additionManualImage = R.drawable.adding_maks_smoke,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Water,
                name = getString(R.string.feature_device_register_extender_slides_water_title),
                hint = getString(R.string.feature_device_register_extender_slides_water_comment),
                additionManualImage = R.drawable.adding_maks_water,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Valve,
                name = getString(R.string.feature_device_register_extender_slides_valve_title),
                hint = getString(R.string.feature_device_register_extender_slides_valve_comment),
                additionManualImage = R.drawable.adding_valve,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Extender,
                name = getString(R.string.feature_device_register_extender_slides_extender_title),
                hint = getString(R.string.feature_device_register_extender_slides_extender_comment),
                additionManualImage = R.drawable.adding_extender,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Relay220V,
                name = getString(R.string.feature_device_register_extender_slides_relay_title),
                hint = getString(R.string.feature_device_register_extender_slides_relay_comment),
                additionManualImage = R.drawable.adding_relay,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Wireport,
                name = getString(R.string.feature_device_register_extender_slides_wireport_title),
                hint = getString(R.string.feature_device_register_extender_slides_wireport_comment),
                additionManualImage = R.drawable.adding_wireport,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.Multiplexer,
                name = getString(R.string.feature_device_register_extender_slides_multiplexer_title),
                hint = getString(R.string.feature_device_register_extender_slides_multiplexer_comment),
                additionManualImage = R.drawable.adding_multiplexer,
            ),
            AddingDeviceModel(
                deviceCode = DeviceType.PirCam,
                name = getString(R.string.feature_device_register_extender_slides_pircam_title),
                hint = getString(R.string.feature_device_register_extender_slides_pircam_comment),
                additionManualImage = R.drawable.adding_pir_cam,
            ),
        )
    }

    /**
     * Subscribes before sending so a fast reply is not missed. The retry action of
     * showAwaitConnectionError calls this again and overwrites devicesSubscription.
     */
    private fun initRegistrationMode() {
        devicesSubscription = subscribeToRegistrationReply()
        WebSocketManager.send(WebSocketCommandBuilder.registerAnyExtender())
    }

    private fun setupInfoText() {
        // The grid is set up here even though it stays hidden until a successful reply.
        setupDeviceList()

        // Joins three strings with newlines between them and no trailing newline.
        binding.addingHint.text = buildString {
            append(getString(R.string.feature_device_register_extender_info_comment_1))
            append("\n")
            append(getString(R.string.feature_device_register_extender_info_comment_2))
            append("\n")
            append(getString(R.string.feature_device_register_extender_info_comment_3))
        }
    }

    /**
     * Repeats the up-button call from onCreate and then sets this screen's header title.
     */
    private fun setupActionBar() {
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.feature_device_register_extender_info_header)
    }

    /**
     * The else branch is the initial waiting state, since registrationInProgress starts false.
     */
    private fun updateRegistrationView() {
        binding.apply {
            if (registrationInProgress) {
                searchingHint.setText(R.string.feature_please_wait_detectors_registration)
                addingHint.visibility = View.VISIBLE
                devicesList.visibility = View.VISIBLE
            } else {
                searchingHint.setText(R.string.feature_extender_registration_await_connection_title)
                addingHint.visibility = View.GONE
                devicesList.visibility = View.GONE
            }
        }
    }

    private fun setupDeviceList() {
        binding.apply {
            // The span count of 3 is passed to both the layout manager and the adapter; change
            // them together.
            devicesList.layoutManager = GridLayoutManager(context, 3)
            devicesList.adapter = DeviceAdapter(buildAddingDeviceModels(), 3) { actionOnDeviceClick(it) }

            val itemSpacing = resources.getDimensionPixelSize(R.dimen.space_grid_layout_adding_device)
            // Each call adds another decoration, so this relies on setupDeviceList running once
            // per view.
            devicesList.addItemDecoration(ItemSpacingDecoration(itemSpacing))
        }
    }

    private fun showDeviceDialog(model: AddingDeviceModel) {
        // Uses the activity's fragment manager, so the hint dialog is not tied to this fragment's
        // child manager.
        DialogHelper.showDialogFragment(DeviceAddingHintDialog.newInstance(model), getActivityFragmentManager())
    }

    /**
     * The entity in the notification picks the list fragment, and its index is passed under the
     * "index" key.
     */
    private fun <T : Entity> showNotificationDialog(notification: Notification<T>) {
        val fragment= DeviceIcons.createListFragment(notification.value).also {
            it.arguments = Bundle().apply {
                putInt("index", notification.value.index)
            }
        }
        // The stream handlers already deliver on the main thread, and runOnUiThread keeps the
        // replacement on the UI thread for any other caller.
        runOnUiThread {
            replaceSessionFragment(fragment)
        }
    }

    private fun showAwaitConnectionError() {
        // Confirming reruns initRegistrationMode, which creates a new reply subscription and sends
        // the register command again.
        DialogHelper.showConfirmDialog(
            action = { initRegistrationMode() },
            manager = getActivityFragmentManager(),
            message = getString(R.string.feature_extender_registration_await_connection_error_title)
        )
    }

    /**
     * Disposes the reply first, then the entity streams, then tells the panel to stop. Afterwards
     * disposables is permanently disposed.
     */
    private fun cancelSubscriptions() {
        devicesSubscription?.dispose()
        disposables.dispose()
        startRegistration()
    }

    /**
     * All five entity subscriptions go into one composite so cancelSubscriptions can end them
     * together.
     */
    private fun subscribeToAllNotifiers() {
        disposables.add(subscribeToSensors())
        disposables.add(subscribeToKeyboards())
        disposables.add(subscribeToRepeaters())
        disposables.add(subscribeToRelays())
        disposables.add(subscribeToZoneExtenders())
    }

}
