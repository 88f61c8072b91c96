/*
 * Shows the panel and its devices as five lists and sends a tap on any row to the matching screen
 * in the session container. onViewCreated gives each RecyclerView its adapter. It then merges the
 * change streams of the five adapters and six device caches into one subscription, which
 * recomputes the progress, the banners and the block visibility on the main thread. The adapters
 * are lazy and live as long as the fragment, but the subscription is cleared with the view, so a
 * recreated view gets a new subscription over the same adapters. Commands that change the panel go
 * through DeviceStateGuard and are sent over WebSocketManager.
 */
package app.adding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import app.auth.DeviceStateGuard
import app.auth.FragmentNavigator
import app.auth.viewBinding
import app.binding.SensorsBinding
import app.binding2.EntityAdapter
import app.binding2.RalveVioAdapter
import app.binding2.RelayListAdapter
import app.binding2.RepeaterListAdapter
import app.binding2.SensorListAdapter
import app.extender.EntityLabs
import app.group.update.GroupsFragment
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.quarizo.dialog.EditQuariZoFragment
import app.status.DeviceStatusEvaluator
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.devices.DevicesWithIssuesFragment
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.QuariZo
import settingsdialogs.EngineerModeDialogFragment

/**
 * Session tab 0 (System): the panel with its groups, keyboards and sensors, then the sirens,
 * repeaters, relays and zone extenders, each in its own list. It is the entry to the device
 * screens, the panel settings, the groups, adding a device and the devices with issues.
 */
class DevicesFragment : Fragment(R.layout.fragment_sensors) {

    /**
     * Usable only between onViewCreated and onDestroyView; the delegate drops the binding when the
     * view lifecycle ends.
     */
    private val binding by viewBinding(SensorsBinding::bind)

    /**
     * Holds only the change subscription. It is cleared rather than disposed in onDestroyView, so
     * the same container accepts the next view's subscription.
     */
    private val disposables = CompositeDisposable()

    /**
     * The adapters subscribe to the entity caches when they are built, so each is built once and
     * kept for the life of the fragment, like the tab fragments of SessionActivity.
     */
    private val entityAdapter by lazy { EntityAdapter(::openEntity, ::openEngineerMode, ::switchEngineerMode) }
    /**
     * All five adapters take openEntity, so every row tap goes through the same dispatch by entity
     * type.
     */
    private val sirenAdapter by lazy { SensorListAdapter(::openEntity) }
    private val repeaterAdapter by lazy { RepeaterListAdapter(requireContext().applicationContext, ::openEntity) }
    private val relayAdapter by lazy { RelayListAdapter(::openEntity) }
    private val zoneExtenderAdapter by lazy { RalveVioAdapter(::openEntity) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touching each lazy adapter here builds it on the first view and reuses it when the view
        // is recreated.
        setupList(binding.rvDevices, entityAdapter)
        setupList(binding.rvSirens, sirenAdapter)
        setupList(binding.rvRepeaters, repeaterAdapter)
        setupList(binding.rvRelays, relayAdapter)
        setupList(binding.rvZoneExtenders, zoneExtenderAdapter)

        binding.fabDevicesAdd.setOnClickListener { openAddingDevice() }
        binding.clDevicesPanelIssue.setOnClickListener { openDevicesWithIssues() }

        // Every list reports its changes, and every device cache its own (the lists report only
        // panel changes); the headers, banners and progress follow them.
        disposables.add(
            Observable.merge<Any>(
                listOf(
                    entityAdapter.progressObservable,
                    sirenAdapter.refreshSubject,
                    repeaterAdapter.updateSubject,
                    relayAdapter.getPanelUpdateSubject(),
                    zoneExtenderAdapter.observePanelUpdates()
                ) + listOf(
                    EntityLabs.sensorsLab, EntityLabs.keyboardsLab, EntityLabs.keyFobsLab,
                    EntityLabs.repeatersLab, EntityLabs.relaysLab, EntityLabs.zoneExtendersLab
                ).flatMap { listOf(it.updatedItems(), it.removedKeys()) }
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { refreshStates() }
        )
        // Sets the visibilities at once instead of waiting for the first emission of the merged
        // streams.
        refreshStates()
    }

    override fun onDestroyView() {
        // clear disposes the subscription but keeps the container reusable. Without it, a later
        // emission would run refreshStates after the view is gone, and binding access would then
        // fail in requireView.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Each list gets its own LinearLayoutManager, because a layout manager can serve only one
     * RecyclerView.
     */
    private fun setupList(list: RecyclerView, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        list.layoutManager = LinearLayoutManager(requireContext())
        list.isNestedScrollingEnabled = false
        list.adapter = adapter
    }

    /**
     * The progress shows until the panel settings have arrived. A block header shows only while
     * its list has rows. The issue banner shows while any device has a problem, the no-signal
     * banner while the panel is offline.
     */
    private fun refreshStates() {
        // A null panel means the settings have not arrived. Both banners then stay hidden whatever
        // the offline flag or the problem check say, so only the progress shows.
        val panel = EntityLabs.getPanelSettings()
        binding.clDevicesProgress.visibility = if (panel == null) View.VISIBLE else View.GONE
        binding.clDevicesPanelNoSignal.visibility =
            if (panel != null && DeviceStateGuard.isOffline) View.VISIBLE else View.GONE
        binding.clDevicesPanelIssue.visibility =
            if (panel != null && DeviceStatusEvaluator.hasProblems()) View.VISIBLE else View.GONE
        // Example: with no relays, itemCount is 0, so tvRelaysBlock and rvRelays both go GONE.
        // rvDevices is never touched here.
        showBlock(binding.tvSirenBlock, binding.rvSirens, sirenAdapter.itemCount)
        showBlock(binding.tvRepeatersBlock, binding.rvRepeaters, repeaterAdapter.itemCount)
        showBlock(binding.tvRelaysBlock, binding.rvRelays, relayAdapter.itemCount)
        showBlock(binding.tvZoneExtendersBlock, binding.rvZoneExtenders, zoneExtenderAdapter.itemCount)
    }

    private fun showBlock(header: View, list: View, count: Int) {
        val visibility = if (count > 0) View.VISIBLE else View.GONE
        header.visibility = visibility
        list.visibility = visibility
    }

    /**
     * Panel settings, groups and key fobs have their own screens. Any other device gets its
     * detail screen with its index under "index". Every screen replaces R.id.flSession.
     */
    private fun openEntity(entity: Entity) {
        // Chosen by runtime type. QuariZo passes its index through newInstance instead of the
        // plain "index" argument used in the last branch.
        when (entity) {
            is PanelSettings -> openInSession(EditPanelFragment())
            is Group -> openInSession(GroupsFragment())
            is QuariZo -> openInSession(EditQuariZoFragment.newInstance(entity.index))
            else -> {
                // DeviceIcons picks the detail fragment for the entity. The next line replaces its
                // arguments with a bundle holding only the index, so any arguments set by
                // createDetailFragment are lost.
                val fragment = DeviceIcons.createDetailFragment(entity)
                fragment.arguments = Bundle().apply { putInt("index", entity.index) }
                openInSession(fragment)
            }
        }
    }

    /**
     * Registration needs the panel online and disarmed, as on the device screens.
     */
    private fun openAddingDevice() {
        // The block runs only when the guard's check passes. Unlike the other screens, this one
        // uses clearAndReplaceFragment instead of replaceFragment.
        DeviceStateGuard.guardFragmentArmedAndOnline(this) {
            FragmentNavigator.clearAndReplaceFragment(
                AddingDeviceFragment(),
                requireActivity().supportFragmentManager,
                R.id.flSession
            )
        }
    }

    private fun openDevicesWithIssues() {
        openInSession(DevicesWithIssuesFragment())
    }

    /**
     * secondsLeft comes from the tap on the panel row's remaining time and is passed to the dialog
     * unchanged; the dialog is shown without a tag.
     */
    private fun openEngineerMode(secondsLeft: Long) {
        EngineerModeDialogFragment.newInstance(secondsLeft)
            .show(requireActivity().supportFragmentManager, null)
    }

    /**
     * Sends only the engineer-mode flag; the panel reports the new state back.
     */
    private fun switchEngineerMode(enabled: Boolean) {
        DeviceStateGuard.guardFragmentArmedAndOnline(this) {
            // A PanelSettings with only this field set: engineerModeEnabled is 1 for on and 0 for
            // off, so turning the switch off sends 0.
            val change = PanelSettings(engineerModeEnabled = if (enabled) 1 else 0)
            WebSocketManager.sendCommand(WebSocketCommandBuilder.updateEntity(change))
        }
    }

    /**
     * Uses the activity's fragment manager, not the child manager, so the new screen replaces the
     * whole content of R.id.flSession.
     */
    private fun openInSession(fragment: Fragment) {
        FragmentNavigator.replaceFragment(fragment, requireActivity().supportFragmentManager, R.id.flSession)
    }
}
