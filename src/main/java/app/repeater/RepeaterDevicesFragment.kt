/*
 * Shows a panel's radio layout on one screen: a panel header, a list of devices not routed through
 * any repeater, a list of repeaters, and a list of devices routed to one repeater. Each list is
 * built from EntityLabs snapshots, turned into SensorEntity rows by createItem and its per-type
 * builders, and held in its own adapter. After the first fill, RxJava subscriptions on the
 * keyboard, sensor, repeater and relay labs update the adapters one item at a time. The repeater
 * adapter's callback hands an index to actionOnRepeaterSelection, which rebuilds the repeater and
 * relayed lists around the new selectedRepeaterIndex. The subscriptions live in disposables, which
 * is replaced on each refresh and disposed when the view is destroyed.
 */
package app.repeater

import app.repeater.SensorAdapter as RepeaterDirectDevicesAdapter
import app.repeater.EntityWithSignalModel as SensorEntity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.PanelInfo
import app.binding.RepeaterStructureBinding
import app.binding2.ActionBinder
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.status.DeviceStatusEvaluator
import app.ui2.EngineerFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio

/**
 * Its view state exists only between onCreateView and onDestroyView, and every list method reads
 * the views through requireBinding, so those methods must only run inside that window.
 */
class RepeaterDevicesFragment : EngineerFragment() {

    companion object

    /**
     * Set in onCreateView and cleared in onDestroyView, after the subscriptions are disposed.
     */
    private var binding: RepeaterStructureBinding? = null
    /**
     * Throws NullPointerException when read before onCreateView or after onDestroyView, instead of
     * quietly skipping the UI update.
     */
    private val requireBinding get() = binding!!
    /**
     * A var because refreshObservers puts in a fresh CompositeDisposable; once disposed, an RxJava
     * CompositeDisposable disposes anything later added to it, so the old one cannot be reused.
     */
    private var disposables = CompositeDisposable()

    // Keyboard adapter
    private var keyboardAdapter: RepeaterDirectDevicesAdapter? = null

    // Repeater adapter
    private var repeaterAdapter: RepeaterDirectDevicesAdapter? = null

    // Relayed adapter
    private var relayedAdapter: RepeaterDirectDevicesAdapter? = null

    /**
     * Index of the repeater whose routed devices fill the relayed list and whose row is drawn at
     * full alpha. 0 is also the no-route value in isUnrouted and is the fallback when no repeater
     * exists.
     */
    private var selectedRepeaterIndex: Int = 0

    /**
     * entityStore is the same EntityLabs object that other methods call by name, and it supplies
     * the per-number lookups used by the event handlers.
     */
    private val entityStore = EntityLabs
    private val storeProvider = EntityNotifiers
    private val panelSettingsNotifier = storeProvider.getPanelSettingsNotifier()
    /**
     * These labs feed observeKeyboards and observeRelays; the sensor and repeater labs are fetched
     * inside their own observe methods instead.
     */
    private val keyboardNotifier = entityStore.keyboardsLab
    private val relayNotifier = entityStore.relaysLab

    private fun noOpSetup() {}

    /**
     * Uses the first repeater in EntityLabs, not selectedRepeaterIndex. With no repeaters it
     * returns an empty list rather than falling back to route 0, so this path never lists unrouted
     * devices.
     */
    private fun getSelectedRepeaterDevices(): List<Entity> {
        val repeaters = EntityLabs.getRepeaters()
        val number = repeaters.firstOrNull()?.index ?: return ArrayList<Entity>()
        return getDevicesRoutedTo(number)
    }

    /**
     * Collects every keyboard, sensor, key fob, relay and zone extender whose signalRoute equals
     * value, grouped in that order. Passing 0 matches devices that have no route.
     */
    private fun getDevicesRoutedTo(value: Int): List<Entity> {
        return ArrayList<Entity>().apply {
            EntityLabs.getKeyboards().filter {
                it.signalRoute == value
            }.let(::addAll)

            EntityLabs.getSensors().filter {
                it.signalRoute == value
            }.let(::addAll)

            EntityLabs.getKeyFobs().filter {
                it.signalRoute == value
            }.let(::addAll)

            EntityLabs.getRelays().filter {
                it.signalRoute == value
            }.let(::addAll)

            EntityLabs.getZoneExtenders().filter {
                it.signalRoute == value
            }.let(::addAll)
        }
    }

    /**
     * Reads the same five collections, in the same order, as getDevicesRoutedTo, but tests each
     * element through isUnrouted, which only accepts the five types it knows.
     */
    private fun getUnroutedDevices(): List<Entity> {
        return ArrayList<Entity>().apply {
            EntityLabs.getKeyboards().filter(::isUnrouted)
                .let(::addAll)
            EntityLabs.getSensors().filter(::isUnrouted)
                .let(::addAll)
            EntityLabs.getKeyFobs().filter(::isUnrouted)
                .let(::addAll)
            EntityLabs.getRelays().filter(::isUnrouted)
                .let(::addAll)
            EntityLabs.getZoneExtenders().filter(::isUnrouted)
                .let(::addAll)
        }
    }

    /**
     * signalRoute 0 means the device has no repeater route. The when is needed because the
     * property is read on each concrete type. Any other type, Repeater included, gives false.
     */
    private fun isUnrouted(entity: Entity): Boolean {
        return when(entity) {
            is Keyboard -> entity.signalRoute == 0
            is Sensor -> entity.signalRoute == 0
            is QuariZo -> entity.signalRoute == 0
            is Relay -> entity.signalRoute == 0
            is RalveVio -> entity.signalRoute == 0
            else -> false
        }
    }

    /**
     * Shows the hint when no device routes to selectedRepeaterIndex, so callers must set that
     * index first, as populateRepeaterList and actionOnRepeaterSelection do. For example, with
     * index 2 selected and no device whose signalRoute is 2, the text becomes visible.
     */
    private fun updateRepeaterEmptyState() {
        val routedChildren = getDevicesRoutedTo(selectedRepeaterIndex)
        val isEmpty = routedChildren.isEmpty()

        requireBinding.tvInfoNoRepeaterDevices
            .apply {
                visibility = if (isEmpty) View.VISIBLE else View.GONE
                // The text is rebuilt on every call, even when it is hidden, by joining the
                // empty-state phrase and the repeater label with one space.
                text = getString(R.string.feature_device_relaying_empty) +
                        " " +
                        getString(R.string.base_entity_repeater)
            }
    }

    /**
     * Same pattern as updateRepeaterEmptyState, applied to the direct-device list. Here the label
     * comes from the panel type, so the message names the stored panel.
     */
    private fun updateUnroutedEmptyState() {
        val unroutedDevices = getUnroutedDevices()
        val isEmpty = unroutedDevices.isEmpty()


        requireBinding.tvInfoNoPanelDevices
            .apply {
                visibility = if (isEmpty) View.VISIBLE else View.GONE
                text = getString(R.string.feature_device_relaying_empty) +
                        " " +
                        getString(getPanelType().stringValue)
            }
    }

    /**
     * Matches DeviceType.value against the stored panel type. When no entry matches, Unknown is
     * returned, so stringValue always has a DeviceType to come from.
     */
    private fun getPanelType(): DeviceType {
        return DeviceType.values().firstOrNull {
            it.value == EntityLabs.getPanelSettings()?.type
        } ?: DeviceType.Unknown
    }

    /**
     * Falls back to a default-constructed PanelSettings when none is stored, so the status and
     * icon lookups still run. A null name shows as an empty string.
     */
    private fun bindPanelHeader() {
        val panelSettings = EntityLabs.getPanelSettings() ?: PanelSettings()
        val stateLevel = DeviceStatusEvaluator.panelStatus(panelSettings)

        requireBinding.apply {
            ivPanel.setImageDrawable(
                DeviceIcons.smallDeviceIconByState(
                    requireContext(),
                    panelSettings.type,
                    stateLevel
                )
            )
            tvPanelDescription.text = PanelInfo.displayName(panelSettings, requireContext())
            tvPanelName.text = panelSettings.name ?: ""
        }
    }

    /**
     * Rebuilds the direct-device list: it clears the old adapter, creates a new one, fills it with
     * rows for every unrouted device and attaches it. It ends with refreshObservers, so this call
     * starts the live updates. It runs first in onViewCreated, and any handler that fires while
     * the repeater or relayed adapter is still null skips it through the ?. calls.
     */
    private fun populateUnroutedList() {
        keyboardAdapter?.clear()
        keyboardAdapter = createKeyboardAdapter()

        val unroutedDevices = getUnroutedDevices()
        unroutedDevices.map {
            createItem(requireContext(), it)
        }
            .let {
                keyboardAdapter?.addAll(it)
            }

        requireBinding.apply {
            rvDirectDevices.adapter = keyboardAdapter
            rvDirectDevices.adapter?.notifyDataSetChanged()
            val divider = DividerItemDecoration(context, RecyclerView.HORIZONTAL)
            val drawable = requireContext().getDrawable(R.drawable.divider_rv_repeaters_page)
            divider.setDrawable(drawable!!)
            rvDirectDevices.addItemDecoration(divider)
        }
        refreshObservers()
    }

    /**
     * The selected index must be set before both updateRepeaterEmptyState and createRepeaterItem,
     * because the empty hint and each row's alpha read it. With repeaters listed at indexes 4 and
     * 7, index 4 is selected, row 4 is drawn at alpha 1 and row 7 at 0.5.
     */
    private fun populateRepeaterList() {
        repeaterAdapter?.clear()
        val selectedRepeater = EntityLabs.getRepeaters().firstOrNull()
        // If there are no repeaters, the index stays at 0.
        selectedRepeaterIndex = selectedRepeater?.index ?: 0

        updateRepeaterEmptyState()

        repeaterAdapter = createRepeaterAdapter()
        EntityLabs.getRepeaters()
            .map {
                createRepeaterItem(requireContext(), it)
            }
            .let {
                repeaterAdapter?.addAll(it)
            }

        requireBinding.apply {
            rvRepeaters.adapter = repeaterAdapter
            rvRepeaters.adapter?.notifyDataSetChanged()
            val divider = DividerItemDecoration(context, RecyclerView.HORIZONTAL)
            val drawable = requireContext().getDrawable(R.drawable.divider_rv_repeaters_page)
            divider.setDrawable(drawable!!)
            rvRepeaters.addItemDecoration(divider)
        }
    }

    /**
     * Fills the relayed list from getSelectedRepeaterDevices, which reads the first repeater
     * directly. In onViewCreated this matches selectedRepeaterIndex, because populateRepeaterList
     * has just set the index from that same first element.
     */
    private fun populateRelayedList() {
        relayedAdapter?.clear()
        relayedAdapter = createRelayedAdapter()
        getSelectedRepeaterDevices()
            .map {
                createItem(requireContext(), it)
            }
            .let {
                relayedAdapter?.addAll(it)
            }

        requireBinding.apply {
            rvRepeaterDevices.adapter = relayedAdapter
            rvRepeaterDevices.adapter?.notifyDataSetChanged()
            val divider = DividerItemDecoration(context, RecyclerView.HORIZONTAL)
            val drawable = requireContext().getDrawable(R.drawable.divider_rv_repeaters_page)
            divider.setDrawable(drawable!!)
            rvRepeaterDevices.addItemDecoration(divider)
        }

    }

    /**
     * The direct and relayed lists get an empty callback, so the adapter's callback does nothing
     * for them; only the repeater list reacts.
     */
    private fun createKeyboardAdapter(): RepeaterDirectDevicesAdapter = RepeaterDirectDevicesAdapter { }

    /**
     * The repeater adapter passes the index it receives to actionOnRepeaterSelection.
     */
    private fun createRepeaterAdapter(): RepeaterDirectDevicesAdapter = RepeaterDirectDevicesAdapter {
        actionOnRepeaterSelection(it)
    }

    private fun createRelayedAdapter(): RepeaterDirectDevicesAdapter = RepeaterDirectDevicesAdapter { }

    /**
     * Keyboard, sensor and relay updates go to keyboardAdapter, the direct-device list. A created
     * one goes there when unrouted, or to relayedAdapter when routed to the selected repeater.
     * Repeater events go to repeaterAdapter.
     */
    private fun observeKeyboards() {
        // Each bind call returns a Disposable kept in disposables, so refreshObservers and
        // onDestroyView can cancel them together.
        disposables.addAll(
            ActionBinder.bindCreate(keyboardNotifier.createdItems()) { actionOnKeyboardCreation(it) },
            ActionBinder.bindUpdate(keyboardNotifier.updatedItems()) { actionOnKeyboardUpdate(it) },
            ActionBinder.bindDelete(keyboardNotifier.removedKeys()) { actionOnKeyboardDelete(it) },
        )
    }
    private fun observeRelays() {
        disposables.addAll(
            ActionBinder.bindCreate(relayNotifier.createdItems()) { actionOnRelayCreation(it) },
            ActionBinder.bindUpdate(relayNotifier.updatedItems()) { actionOnRelayUpdate(it) },
            ActionBinder.bindDelete(relayNotifier.removedKeys()) { actionOnRelayDelete(it) },
        )
    }

    /**
     * Repeater events only touch repeaterAdapter; the relayed list and its empty hint are not
     * recomputed here.
     */
    private fun observeRepeaters() {
        val repeaterNotifier = EntityLabs.repeatersLab
        disposables.addAll(
            ActionBinder.bindCreate(repeaterNotifier.createdItems()) { actionOnRepeaterCreation(it) },
            ActionBinder.bindUpdate(repeaterNotifier.updatedItems()) { actionOnRepeaterUpdate(it) },
            ActionBinder.bindDelete(repeaterNotifier.removedKeys()) { actionOnRepeaterDelete(it) },
        )
    }

    private fun observeSensors() {
        val sensorNotifier = EntityLabs.sensorsLab
        disposables.addAll(
            ActionBinder.bindCreate(sensorNotifier.createdItems()) { actionOnSensorCreation(it) },
            ActionBinder.bindUpdate(sensorNotifier.updatedItems()) { actionOnSensorUpdate(it) },
            ActionBinder.bindDelete(sensorNotifier.removedKeys()) { actionOnSensorDelete(it) },
        )
    }

    /**
     * Disposing first stops the previous handlers, so calling this again does not leave two
     * subscriptions per lab, each firing on every event.
     */
    private fun refreshObservers() {
        disposables.dispose()
        disposables = CompositeDisposable()

        observeKeyboards()
        observeSensors()
        observeRepeaters()
        observeRelays()
    }

    /**
     * Copies the stored keyboard and places its row by route: unrouted rows go to the direct list,
     * a route equal to selectedRepeaterIndex goes to the relayed list, and any other route adds
     * nothing. For example, with 3 selected, signalRoute 0 goes to the direct list, 3 goes to the
     * relayed list and 5 is dropped.
     */
    private fun actionOnKeyboardCreation(number: Int) {
        val newInstance =
            entityStore.getKeyboard(number)?.copy()
        createItem(requireContext(), newInstance as Entity).let {
            if (isUnrouted(newInstance)) keyboardAdapter?.add(it)
            else if (newInstance?.signalRoute == selectedRepeaterIndex) relayedAdapter?.add(it)
        }
    }

    /**
     * Passes the number and the Keyboard class to the direct-device adapter only; the relayed
     * adapter is not told.
     */
    private fun actionOnKeyboardDelete(number: Int) {
        keyboardAdapter?.onTypeChanged(number, Keyboard::class)
    }

    /**
     * The rebuilt row always goes to keyboardAdapter, whatever its route. How add treats a row
     * that is already present is up to the adapter.
     */
    private fun actionOnKeyboardUpdate(number: Int) {
        createItem(
            requireContext(),
            entityStore.getKeyboard(number)?.copy() as Entity
        ).let {
            keyboardAdapter?.add(it)
        }
    }

    /**
     * Same placement as keyboard creation: the direct list for route 0, the relayed list for the
     * selected repeater, otherwise nothing.
     */
    private fun actionOnRelayCreation(number: Int) {
        val newInstance =
            entityStore.getRelay(number)?.copy()
        createItem(requireContext(), newInstance as Entity)
            .let {
            if (isUnrouted(newInstance)) keyboardAdapter?.add(it)
            else if (newInstance?.signalRoute == selectedRepeaterIndex) relayedAdapter?.add(it)
        }
    }

    /**
     * As with keyboard removals, only the direct-device adapter is told, keyed by number and the
     * Relay class.
     */
    private fun actionOnRelayDelete(number: Int) {
        keyboardAdapter?.onTypeChanged(number, Relay::class)
    }

    /**
     * As with keyboard updates, the row goes to the direct list whatever its route.
     */
    private fun actionOnRelayUpdate(number: Int) {
        createItem(
            requireContext(),
            entityStore.getRelay(number)?.copy() as Entity
        ).let {
            keyboardAdapter?.add(it)
        }
    }

    /**
     * The row is built through createItem, so its alpha follows selectedRepeaterIndex as it stands
     * when the event arrives.
     */
    private fun actionOnRepeaterCreation(number: Int) {
        val newInstance =
            entityStore.getRepeater(number)?.copy()
        createItem(requireContext(), newInstance as Entity).let {
            repeaterAdapter?.add(it)
        }
    }

    /**
     * Rebuilds the row from a copy of the stored repeater, with alpha taken from the current
     * selection.
     */
    private fun actionOnRepeaterUpdate(number: Int) {
        createItem(
            requireContext(),
            entityStore.getRepeater(number)?.copy() as Entity
        ).let {
            repeaterAdapter?.add(it)
        }
    }

    /**
     * Repeater removals go to the repeater adapter, keyed by number and the Repeater class.
     */
    private fun actionOnRepeaterDelete(number: Int) {
        repeaterAdapter?.onTypeChanged(number, Repeater::class)
    }

    /**
     * The index is stored before anything is rebuilt, because updateRepeaterEmptyState and
     * createRepeaterItem read it. For example, selecting 7 after 4 redraws row 7 at alpha 1 and
     * row 4 at 0.5, then refills the relayed list with devices whose signalRoute is 7.
     */
    private fun actionOnRepeaterSelection(repeaterIndex: Int) {
        selectedRepeaterIndex = repeaterIndex
        relayedAdapter?.clear()
        updateRepeaterEmptyState()

        getDevicesRoutedTo(repeaterIndex)
            .map { entity ->
                createItem(requireContext(), entity)
            }
            .let {
                // The repeater list is cleared and refilled rather than patched, since any
                // repeater row's alpha may have changed.
                repeaterAdapter?.clear()
                repeaterAdapter?.addAll(
                    EntityLabs.getRepeaters()
                        .map {
                            createRepeaterItem(requireContext(), it)
                        }
                )
                relayedAdapter?.addAll(it)
            }
        // Both adapters changed in bulk, so each raises a full data-set refresh.
        repeaterAdapter?.notifyDataSetChanged()
        relayedAdapter?.notifyDataSetChanged()
    }

    /**
     * Same placement rule as keyboard and relay creation.
     */
    private fun actionOnSensorCreation(number: Int) {
        val newInstance =
            entityStore.getSensor(number)?.copy()
        createItem(requireContext(), newInstance as Entity).let {
            if (isUnrouted(newInstance)) keyboardAdapter?.add(it)
            else if (newInstance?.signalRoute == selectedRepeaterIndex) relayedAdapter?.add(it)
        }
    }

    /**
     * Only the direct-device adapter is told, keyed by number and the Sensor class.
     */
    private fun actionOnSensorDelete(number: Int) {
        keyboardAdapter?.onTypeChanged(number, Sensor::class)
    }

    /**
     * Always goes to the direct list, as keyboard and relay updates do.
     */
    private fun actionOnSensorUpdate(number: Int) {
        createItem(
            requireContext(),
            entityStore.getSensor(number)?.copy() as Entity
        ).let {
            keyboardAdapter?.add(it)
        }
    }

    /**
     * Keeps the inflated binding so requireBinding works until onDestroyView. Passing false leaves
     * attaching the root to the fragment framework.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RepeaterStructureBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    /**
     * Order matters here. The direct list is built first and starts the subscriptions; the
     * repeater list then sets selectedRepeaterIndex; the relayed list follows. The header and the
     * direct-list empty hint come last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noOpSetup()
        setHasOptionsMenu(true)

        populateUnroutedList()
        populateRepeaterList()
        populateRelayedList()

        bindPanelHeader()
        updateUnroutedEmptyState()
    }

    /**
     * Picks the row builder by concrete type. Any other Entity subtype throws
     * IllegalArgumentException, so callers must only pass these six types.
     */
    private fun createItem(context: Context, entity: Entity): SensorEntity =
        when(entity) {
        is Sensor -> createSensorItem(context, entity)
        is Keyboard -> createKeyboardItem(context, entity)
        is Repeater -> createRepeaterItem(context, entity)
        is QuariZo -> createQuariZoItem(context, entity)
        is Relay -> createRelayItem(context, entity)
        is RalveVio -> createRalveVioItem(context, entity)
        else -> {
            throw IllegalArgumentException("Wrong object")
        }
    }

    /**
     * The status is computed against the stored panel settings, or a default instance when none is
     * stored, and it sets both the device icon and the signal icon.
     */
    private fun createRalveVioItem(context: Context, extender: RalveVio): SensorEntity {
        val state = DeviceStatusEvaluator.statusOf(extender, EntityLabs.getPanelSettings() ?: PanelSettings())

        val icon = DeviceIcons.smallDeviceIconByState(
            requireContext(),
            extender.type,
            state
        )

        // signalValue stays empty when isValidValue rejects the reading, so the row shows the
        // signal icon with no number.
        return SensorEntity(
            deviceDrawable = icon,
            title = extender.name,
            description = DeviceStatusEvaluator.deviceTitle(context, extender.type, extender.index),
            signalIcon = DeviceIcons.signalIcon(
                extender.signal,
                state
            ),
            signalValue = if (DeviceStatusEvaluator.isValidValue(extender.signal)) extender.signal.toString() else "",
            index = extender.index,
            type = RalveVio::class
        )
    }

    /**
     * Same layout as the other rows that show a signal, with relayStatus deciding the state.
     */
    private fun createRelayItem(context: Context, relay: Relay): SensorEntity {
        val state = DeviceStatusEvaluator.relayStatus(relay, EntityLabs.getPanelSettings() ?: PanelSettings())

        val icon = DeviceIcons.smallDeviceIconByState(
            requireContext(),
            relay.type,
            state
        )

        return SensorEntity(
            deviceDrawable = icon,
            title = relay.name,
            description = DeviceStatusEvaluator.deviceTitle(context, relay.type, relay.index),
            signalIcon = DeviceIcons.signalIcon(
                relay.signal,
                state
            ),
            signalValue = if (DeviceStatusEvaluator.isValidValue(relay.signal)) relay.signal.toString() else "",
            index = relay.index,
            type = Relay::class
        )
    }

    /**
     * These rows show no signal: the icon is null, the value is empty and visibilitySignal is
     * GONE. The title joins a string resource and the index, so index 3 reads as that label
     * followed by " 3".
     */
    private fun createQuariZoItem(context: Context, fob: QuariZo): SensorEntity {
        val state = DeviceStatusEvaluator.quariZoStatus(fob, EntityLabs.getPanelSettings() ?: PanelSettings())

        return SensorEntity(
            deviceDrawable = DeviceIcons.smallDeviceIconByState(
                requireContext(),
                fob.type,
                state
            ),
            title = context.getString(R.string.feature_quarizo_slides_quarizo) + " " + fob.index,
            description = DeviceStatusEvaluator.quariZoTitle(context, fob),
            signalIcon = null,
            signalValue = "",
            index = fob.index,
            type = QuariZo::class,
            visibilitySignal = View.GONE
        )
    }

    /**
     * Built like the relay row, with keyboardStatus giving the state.
     */
    private fun createKeyboardItem(context: Context, keyboard: Keyboard): SensorEntity {
        val state = DeviceStatusEvaluator.keyboardStatus(keyboard, EntityLabs.getPanelSettings() ?: PanelSettings())

        val icon = DeviceIcons.smallDeviceIconByState(
            requireContext(),
            keyboard.type,
            state
        )

        return SensorEntity(
            deviceDrawable = icon,
            title = keyboard.name,
            description = DeviceStatusEvaluator.deviceTitle(context, keyboard.type, keyboard.index),
            signalIcon = DeviceIcons.signalIcon(
                keyboard.signal,
                state
            ),
            signalValue = if (DeviceStatusEvaluator.isValidValue(keyboard.signal)) keyboard.signal.toString() else "",
            index = keyboard.index,
            type = Keyboard::class
        )
    }

    /**
     * Built like the keyboard row, with sensorStatus giving the state.
     */
    private fun createSensorItem(context: Context, sensor: Sensor): SensorEntity {
        val state = DeviceStatusEvaluator.sensorStatus(sensor, EntityLabs.getPanelSettings() ?: PanelSettings())

        val icon = DeviceIcons.smallDeviceIconByState(
            requireContext(),
            sensor.type,
            state
        )

        return SensorEntity(
            deviceDrawable = icon,
            title = sensor.name,
            description = DeviceStatusEvaluator.deviceTitle(context, sensor.type, sensor.index),
            signalIcon = DeviceIcons.signalIcon(
                sensor.signal,
                state
            ),
            signalValue = if (DeviceStatusEvaluator.isValidValue(sensor.signal)) sensor.signal.toString() else "",
            index = sensor.index,
            type = Sensor::class
        )
    }

    /**
     * The only builder whose output depends on fragment state: alpha is 1 for the row matching
     * selectedRepeaterIndex and 0.5 for every other row. A change to the index therefore shows
     * only after the repeater list is rebuilt.
     */
    private fun createRepeaterItem(context: Context, repeater: Repeater): SensorEntity {
        val state = DeviceStatusEvaluator.repeaterStatus(repeater, EntityLabs.getPanelSettings() ?: PanelSettings())

        val icon = DeviceIcons.smallDeviceIconByState(
            requireContext(),
            repeater.type,
            state
        )

        return SensorEntity(
            deviceDrawable = icon,
            title = repeater.name,
            description = DeviceStatusEvaluator.deviceTitle(context, repeater.type, repeater.index),
            signalIcon = DeviceIcons.signalIcon(
                repeater.signal,
                state
            ),
            signalValue = if (DeviceStatusEvaluator.isValidValue(repeater.signal)) repeater.signal.toString() else "",
            index = repeater.index,
            type = Repeater::class,
            alpha = if (selectedRepeaterIndex == repeater.index) 1f else 0.5f
        )
    }

    /**
     * Clears the direct and repeater adapters and disposes the subscriptions while binding is
     * still set, then nulls binding after super.onDestroyView. The casts expect the adapters set
     * by the populate methods to still be attached.
     */
    override fun onDestroyView() {
        (requireBinding.rvDirectDevices.adapter as RepeaterDirectDevicesAdapter).clear()
        (requireBinding.rvRepeaters.adapter as RepeaterDirectDevicesAdapter).clear()

        // Disposing here stops lab events from reaching handlers that call requireContext and
        // change the adapters after the view is gone.
        disposables.dispose()
        super.onDestroyView()
        binding = null
    }


}
