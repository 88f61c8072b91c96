/*
 * Builds a RecyclerView list of the panel and of the devices that currently report a problem, and
 * keeps it in step with live change streams. At construction, the init block subscribes to the
 * panel-settings subjects and to the created, updated and removed streams of each device lab in
 * EntityLabs, and keeps every Disposable in one CompositeDisposable. A created item is added only
 * when its DeviceStatusEvaluator check passes. An update re-reads the entity from EntityLabs and
 * either adds it or removes its existing row, and a removal deletes the row matched by index and
 * class. Rows are read back through getItemCount, getItemViewType and onBindViewHolder, where each
 * entity class has its own bind method that fills every widget. dispose() clears the rows and ends
 * all streams.
 */
package app.devices.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cache.EntityChanges
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.items.ItemSubjects
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import app.auth.DeviceIcons
import app.auth.DeviceType
import app.auth.PanelInfo
import app.status.DeviceStatus
import app.status.DeviceStatusEvaluator
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.setTextColorRes

/**
 * Rows are the panel settings and the devices whose matching DeviceStatusEvaluator check reports a
 * problem. actionOnItemTap is called with the entity bound to a row when that row's view is
 * tapped. Each bind method sets the listener anew on itemView, so a reused view reports the entity
 * it was bound to last.
 */
class EntitiesAdapter(
    private val actionOnItemTap: (entity: Entity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the panel-settings notifier is taken from this object; the device streams come from
     * EntityLabs.
     */
    private val notifiers: EntityNotifiers = EntityNotifiers

    /**
     * Collects the Disposables of the 20 subscriptions made in init: two for panel settings and
     * three for each of the six device kinds. dispose() ends them all together. A disposed
     * CompositeDisposable disposes anything added afterwards, so this adapter cannot be subscribed
     * again.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Holds the rows in display order and is built with this adapter. Every read and write of rows
     * here goes through it: size and get for RecyclerView, add and removeItemAt from the stream
     * handlers, and clear from dispose. All writes happen in subscribers that observe on the main
     * thread.
     */
    private val entities = EntityDiffFactory.createEntityDiffer(this)

    @Volatile
    private var isStopped = false

    /**
     * Subscriptions start in the constructor, so rows can be added before the adapter is attached
     * to a RecyclerView. Panel settings are subscribed first, then the keyboard, sensor, QuariZo,
     * repeater, relay and RalveVio labs. Each helper returns its Disposables, and all of them are
     * kept in subscriptions.
     */
    init {
        subscribePanelSettings(notifiers.getPanelSettingsNotifier()).forEach {
            subscriptions.add(it)
        }

        subscribeKeyboards(EntityLabs.keyboardsLab).forEach {
            subscriptions.add(it)
        }

        subscribeSensors(EntityLabs.sensorsLab).forEach {
            subscriptions.add(it)
        }

        subscribeKeyFobs(EntityLabs.keyFobsLab).forEach {
            subscriptions.add(it)
        }

        subscribeRepeaters(EntityLabs.repeatersLab).forEach { repeatersSubscription ->
            subscriptions.add(repeatersSubscription)
        }

        subscribeRelays(EntityLabs.relaysLab).forEach { relaysSubscription ->
            subscriptions.add(relaysSubscription)
        }

        subscribeZoneExtenders(EntityLabs.zoneExtendersLab).forEach { ralveVioSubscriptions ->
            subscriptions.add(ralveVioSubscriptions)
        }
    }

    /**
     * Clears every row, then ends all 20 subscriptions, so no later notification can add or remove
     * a row. The adapter is left empty and has no way to resubscribe.
     */
    fun dispose() {
        entities.clear()
        subscriptions.dispose()
    }

    /**
     * Counts the rows currently in entities, which holds only entities whose problem check passed
     * when they were last added or updated.
     */
    override fun getItemCount(): Int = entities.size()

    /**
     * Type 1 marks the panel layout and type 2 marks every device. onCreateViewHolder maps 1 to
     * PanelViewHolder and 2 to SensorViewHolder, and the casts in bindViewHolder rely on that.
     * Example: rows [PanelSettings, Sensor, Relay] give types 1, 2, 2.
     */
    override fun getItemViewType(pos: Int): Int {
        val entity = entities.get(pos)
        return if (entity is PanelSettings) 1 else 2
    }

    /**
     * The entity in the row decides which bind method fills the holder; see bindViewHolder.
     */
    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, pos: Int) {
        val entity = entities.get(pos)
        bindViewHolder(entity, vh)
    }

    /**
     * Inflates with attachToRoot set to false because RecyclerView attaches the item view itself.
     * All device kinds share item_device_with_issues; only the panel uses item_panel_with_issues.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(org.dorbezo.mss.R.layout.item_panel_with_issues, parent, false)
                PanelViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context)
                    .inflate(org.dorbezo.mss.R.layout.item_device_with_issues, parent, false)
                SensorViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(org.dorbezo.mss.R.layout.item_device_with_issues, parent, false)
                SensorViewHolder(view)
            }
        }
    }

    /**
     * Two streams, both subscribed on the computation scheduler and delivered on the main thread.
     * itemSubject values are only ever added, never removed, and only while isStopped is false.
     * selectionSubject ignores the value it emits and re-reads the current panel settings from
     * EntityLabs, which may add or remove the panel row.
     */
    private fun subscribePanelSettings(notifier: ItemSubjects<PanelSettings>): List<Disposable> =
        listOf(
            notifier.itemSubject
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile { !isStopped }
                .subscribeBy {
                    addPanelSettingsIfShown(it)
                },
            notifier.selectionSubject
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    // Requires panelSettingsLab to hold an item whenever selectionSubject emits;
                    // if the item is null, the !! throws inside the subscriber.
                    val panelSettings = EntityLabs.panelSettingsLab.item!!
                    updatePanelSettingsState(panelSettings)
                }
        )

    /**
     * Create streams have no subscribeOn, so they subscribe on the thread running init. Update and
     * delete streams subscribe on the scheduler from io.reactivex.rxjava3.schedulers.Schedulers.computation(). All three deliver on the main
     * thread, because adapter contents must change there.
     */
    private fun subscribeSensors(notifier: EntityChanges<Int, Sensor>): List<Disposable> =
        listOf(
            notifier.createdItems().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                // Unlike updates, a created sensor is checked as delivered, without being re-read
                // from EntityLabs. A created sensor without a problem is not added.
                addSensorIfShown(it.value)
            },
            notifier.updatedItems()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    // The notification is used only for its index. The current sensor is re-read
                    // from EntityLabs. If EntityLabs has no sensor at that index, the update is
                    // skipped.
                    val sensor = EntityLabs.getSensor(it.value.index) ?: return@subscribeBy
                    updateSensorState(sensor)
                },
            notifier.removedKeys()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    // only the index is needed to find the deleted entity
                    removeEntityIfPresent(Sensor(it.value))
                }
        )

    /**
     * Follows the same three-stream pattern as subscribeSensors. A created keyboard is added if it
     * has a problem. An update re-reads the keyboard from EntityLabs by index and is skipped when
     * none is found. A removed key is matched by index and class.
     */
    private fun subscribeKeyboards(notifier: EntityChanges<Int, Keyboard>): List<Disposable> =
        listOf(
            notifier.createdItems().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                addKeyboardIfShown(it.value)
            },
            notifier.updatedItems()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    val keyboard = EntityLabs.getKeyboard(it.value.index) ?: return@subscribeBy
                    updateKeyboardState(keyboard)
                },
            notifier.removedKeys()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    removeEntityIfPresent(Keyboard(it.value))
                }
        )

    /**
     * Handles QuariZo entities with the same created, updated and removed pattern; the check used
     * is quariZoProblemCheck.
     */
    private fun subscribeKeyFobs(notifier: EntityChanges<Int, QuariZo>): List<Disposable> =
        listOf(
            notifier.createdItems().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                addQuariZoIfShown(it.value)
            },
            notifier.updatedItems()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    val quariZo = EntityLabs.getQuariZo(it.value.index) ?: return@subscribeBy
                    updateQuariZoState(quariZo)
                },
            notifier.removedKeys()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    // Example: removedKeys emits 5, so QuariZo(5) is built only as a search key.
                    // indexOfEntity finds the QuariZo row with index 5 and leaves a Sensor or
                    // Keyboard with index 5 in place.
                    removeEntityIfPresent(QuariZo(it.value))
                }
        )

    /**
     * Repeaters follow the same pattern, with repeaterProblemCheck deciding whether a created or
     * updated repeater is shown.
     */
    private fun subscribeRepeaters(notifier: EntityChanges<Int, Repeater>): List<Disposable> =
        listOf(
            notifier.createdItems().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                addRepeaterIfShown(it.value)
            },
            notifier.updatedItems()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    val repeater = EntityLabs.getRepeater(it.value.index) ?: return@subscribeBy
                    updateRepeaterState(repeater)
                },
            notifier.removedKeys()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    removeEntityIfPresent(Repeater(it.value))
                }
        )

    /**
     * Relays follow the same pattern; relaySignalCheck decides whether a relay is listed.
     */
    private fun subscribeRelays(notifier: EntityChanges<Int, Relay>): List<Disposable> =
        listOf(
            notifier.createdItems().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                addRelayIfShown(it.value)
            },
            notifier.updatedItems()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    val relay = EntityLabs.getRelay(it.value.index) ?: return@subscribeBy
                    updateRelayState(relay)
                },
            notifier.removedKeys()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    removeEntityIfPresent(Relay(it.value))
                }
        )

    /**
     * RalveVio entities follow the same pattern, decided by ralveVioProblemCheck.
     */
    private fun subscribeZoneExtenders(notifier: EntityChanges<Int, RalveVio>): List<Disposable> =
        listOf(
            notifier.createdItems().observeOn(AndroidSchedulers.mainThread()).subscribeBy {
                addRalveVioIfShown(it.value)
            },
            notifier.updatedItems()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy { notification ->
                    val extender = EntityLabs.getRalveVio(notification.value.index) ?: return@subscribeBy
                    updateRalveVioState(extender)
                },
            notifier.removedKeys()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy {
                    removeEntityIfPresent(RalveVio(it.value))
                }
        )

    /**
     * Applies a fresh problem check to an entity that was just re-read from EntityLabs. If the
     * check passes, the entity goes to entities.add whether or not it already has a row. If it
     * fails, its row is removed when present, and nothing happens otherwise. Example: a QuariZo at
     * row 3 whose check now fails is removed with removeItemAt(3); one with no row is ignored.
     * Every update method below has the same shape.
     */
    private fun updateQuariZoState(quariZo: QuariZo) {
        // The row index is looked up before the check but is used only on the removal branch.
        val index = indexOfEntity(quariZo)
        if (DeviceStatusEvaluator.quariZoProblemCheck.invoke(quariZo)) {
            entities.add(quariZo)
        } else index?.let { entities.removeItemAt(it) }
    }

    private fun updateKeyboardState(keyboard: Keyboard) {
        val index = indexOfEntity(keyboard)
        if (DeviceStatusEvaluator.keyboardProblemCheck.invoke(keyboard)) {
            entities.add(keyboard)
        } else index?.let { entities.removeItemAt(it) }
    }

    /**
     * The panel row is decided by panelProblem, the same check addPanelSettingsIfShown uses.
     */
    private fun updatePanelSettingsState(panelSettings: PanelSettings) {
        val index = indexOfEntity(panelSettings)
        if (DeviceStatusEvaluator.panelProblem.invoke(panelSettings)) {
            entities.add(panelSettings)
        } else index?.let { entities.removeItemAt(it) }
    }

    private fun updateRelayState(relay: Relay) {
        val index = indexOfEntity(relay)
        if (DeviceStatusEvaluator.relaySignalCheck.invoke(relay)) {
            entities.add(relay)
        } else index?.let { entities.removeItemAt(it) }
    }

    private fun updateRepeaterState(repeater: Repeater) {
        val index = indexOfEntity(repeater)
        if (DeviceStatusEvaluator.repeaterProblemCheck.invoke(repeater)) {
            entities.add(repeater)
        } else index?.let { entities.removeItemAt(it) }
    }

    private fun updateSensorState(sensor: Sensor) {
        val index = indexOfEntity(sensor)
        if (DeviceStatusEvaluator.sensorProblemCheck.invoke(sensor)) {
            entities.add(sensor)
        } else index?.let { entities.removeItemAt(it) }
    }

    private fun updateRalveVioState(extender: RalveVio) {
        val index = indexOfEntity(extender)
        if (DeviceStatusEvaluator.ralveVioProblemCheck.invoke(extender)) {
            entities.add(extender)
        } else index?.let { entities.removeItemAt(it) }
    }

    /**
     * Used for removed keys. When no row matches, nothing changes, so a second removal of the same
     * key has no effect.
     */
    private fun removeEntityIfPresent(entity: Entity) {
        val index = indexOfEntity(entity)
        index?.let { entities.removeItemAt(it) }
    }

    // Entities match when both the index and the concrete class are equal.
    private fun indexOfEntity(entity: Entity): Int? {
        // Scans rows from the top and returns the first match, or null when nothing matches or the
        // list is empty. The javaClass comparison is exact, so an entity of a subclass never
        // matches its parent class. The scan is linear in the number of rows and runs for every
        // update and removal.
        for (i in 0 until entities.size()) {
            val currentDevice = entities.get(i)
            if (entity.index == currentDevice.index && currentDevice.javaClass == entity.javaClass) {
                return i
            }
        }
        return null
    }

    /**
     * Exposes the flag that stops the panel itemSubject stream.
     */
    fun isStopped() = isStopped

    /**
     * The add helpers only ever add. An entity whose check fails is skipped, and none of these
     * helpers removes a row.
     */
    private fun addPanelSettingsIfShown(panelSettings: PanelSettings) {
        if (DeviceStatusEvaluator.panelProblem(panelSettings)) {
            entities.add(panelSettings)
        }
    }

    private fun addSensorIfShown(sensor: Sensor) {
        if (DeviceStatusEvaluator.sensorProblemCheck.invoke(sensor)) {
            entities.add(sensor)
        }
    }

    private fun addKeyboardIfShown(keyboard: Keyboard) {
        if (DeviceStatusEvaluator.keyboardProblemCheck.invoke(keyboard)) {
            entities.add(keyboard)
        }
    }

    private fun addQuariZoIfShown(quariZo: QuariZo) {
        if (DeviceStatusEvaluator.quariZoProblemCheck.invoke(quariZo)) {
            entities.add(quariZo)
        }
    }

    private fun addRepeaterIfShown(repeater: Repeater) {
        if (DeviceStatusEvaluator.repeaterProblemCheck.invoke(repeater)) {
            entities.add(repeater)
        }
    }

    private fun addRelayIfShown(relay: Relay) {
        if (DeviceStatusEvaluator.relaySignalCheck.invoke(relay)) {
            entities.add(relay)
        }
    }

    private fun addRalveVioIfShown(extender: RalveVio) {
        if (DeviceStatusEvaluator.ralveVioProblemCheck.invoke(extender)) {
            entities.add(extender)
        }
    }

    /**
     * Dispatches on the exact runtime class. The casts rely on getItemViewType: PanelSettings gets
     * a PanelViewHolder, and every other entity gets a SensorViewHolder. An entity whose class
     * matches none of the branches leaves the holder as it was last bound.
     */
    private fun bindViewHolder(entity: Entity, vh: RecyclerView.ViewHolder) {
        when (entity.javaClass) {
            Sensor::class.java -> {
                (vh as SensorViewHolder).apply {
                    bindSensorView(this, entity as Sensor)
                }
            }
            QuariZo::class.java -> {
                (vh as SensorViewHolder).apply {
                    bindQuariZoView(this, entity as QuariZo)
                }
            }
            Keyboard::class.java -> {
                (vh as SensorViewHolder).apply {
                    bindKeyboardView(this, entity as Keyboard)
                }
            }
            Repeater::class.java -> {
                (vh as SensorViewHolder).apply {
                    bindRepeaterView(this, entity as Repeater)
                }
            }
            Relay::class.java -> {
                (vh as SensorViewHolder).apply {
                    bindRelayView(this, entity as Relay)
                }
            }
            RalveVio::class.java -> {
                (vh as SensorViewHolder).apply {
                    bindRalveVioView(this, entity as RalveVio)
                }
            }
            PanelSettings::class.java -> {
                (vh as PanelViewHolder).apply {
                    bindPanelView(this, entity as PanelSettings)
                }
            }
        }
    }

    /**
     * Fills a device row for a sensor. state comes from statusOf with the current panel settings
     * and sets the look of the device, battery, alarm, tamper, signal, camera and temperature
     * icons. Requires EntityLabs.getPanelSettings() to be non-null; otherwise the !! throws.
     */
    private fun bindSensorView(k: SensorViewHolder, sensor: Sensor) {
        val context = k.itemView.context
        val panelSettings = EntityLabs.getPanelSettings()!!
        val state = DeviceStatusEvaluator.statusOf(sensor, panelSettings)
        k.placeText.apply {
            // A null or blank name shows the no-name string in orange; otherwise the name appears
            // in white. A reused view therefore does not keep the orange color.
            if (sensor.name.isNullOrBlank()) {
                setText(org.dorbezo.mss.R.string.feature_device_name_none)
                this.setTextColorRes(org.dorbezo.mss.R.color.orange)
            } else {
                text = sensor.name
                this.setTextColorRes(org.dorbezo.mss.R.color.white)
            }
        }
        k.deviceIcon.apply {
            setImageDrawable(
                DeviceIcons.smallDeviceIconByState(context, sensor.type, state)
            )
        }
        run {
            // Unlike QuariZo and keyboard rows, the sensor row also passes its deviceType to
            // batteryIconFor.
            val d = DeviceIcons.batteryIconFor(
                context,
                sensor.batteryState,
                sensor.batteryCapacity,
                state,
                sensor.deviceType
            )
            k.sensorBatteryIcon.setImageDrawable(d)
            k.sensorBatteryText.text =
                DeviceStatus.getBatteryCapacityText(context, sensor.batteryCapacity)
            k.sensorBatteryIcon.visibility = View.VISIBLE
            k.sensorBatteryText.visibility = View.VISIBLE
        }
        // Runs only when the sensor has a state. A busy flag on a Water device counts as a water
        // alarm: it shows the turned icon and keeps alarmedIcon visible even when hasAlarmProblem
        // is false. Any other sensor shows sensorAlarmIcon, visible only when hasAlarmProblem
        // reports a problem.
        sensor.state?.let { s ->
            val isWaterAlarm = DeviceStatusEvaluator.isBusyFlag(s)
                    && sensor.deviceType == DeviceType.Water
            k.alarmedIcon.apply {
                if (isWaterAlarm) {
                    setImageDrawable(DeviceIcons.turnedIcon(context, sensor))
                } else {
                    setImageResource(DeviceIcons.sensorAlarmIcon(s, state, sensor))
                }
                visibility = if (DeviceIcons.hasAlarmProblem(sensor.state) || isWaterAlarm) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        k.bypassedIcon.visibility = if (sensor.isBypassed) View.VISIBLE else View.GONE
        // The tamper value is converted to Int once and fed to both calls. openedIcon is shown
        // only when isAnyFault reports a fault, but its image is set either way.
        sensor.tamper?.apply {
            val s = toInt()
            k.openedIcon.apply {
                visibility = if (DeviceIcons.isAnyFault(s)) View.VISIBLE else View.GONE
                setImageResource(DeviceIcons.tamperIcon(s, state))
            }
        }
        k.typeText.apply { text = DeviceStatusEvaluator.deviceTitle(context, sensor.type, sensor.index) }
        k.signalIcon.setImageResource(
            DeviceIcons.signalIcon(sensor.signal, state)
        )
        k.signalIcon.visibility = View.VISIBLE
        k.stateText.visibility = View.VISIBLE
        // The numeric signal is shown only when isValidValue accepts it; the signal icon is shown
        // regardless.
        if (DeviceStatusEvaluator.isValidValue(sensor.signal)) {
            k.signalLevelText.text = sensor.signal.toString()
            k.signalLevelText.visibility = View.VISIBLE
        } else {
            k.signalLevelText.visibility = View.GONE
        }
        when {
            // Only a camera that cannot take a photo uses relayStateIcon, showing cameraIcon;
            // every other sensor hides it.
            sensor.isPirCamCanNotTakePhoto -> {
                k.relayStateIcon.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(DeviceIcons.cameraIcon(context, state))
                }
            }
            sensor.deviceType == DeviceType.SirenOutdoor -> k.relayStateIcon.visibility = View.GONE
            else -> k.relayStateIcon.visibility = View.GONE
        }
        // sensorStatusLabel gives a text and color for a signal fault or a test mode. With no
        // label, stateText is emptied so a reused row does not keep an earlier status.
        sensorStatusLabel(sensor, context)?.let { (txtStatus, clrStatus) ->
            k.stateText.setText(txtStatus)
            k.stateText.setTextColor(clrStatus)
        } ?: run {
            k.typeText.text = k.typeText.text.toString()
            k.stateText.setText("")
        }
        // The temperature icon and text appear only when the sensor reports a temperature.
        sensor.temperature?.let { t ->
            k.temperatureIcon.visibility = View.VISIBLE
            k.temperatureText.visibility = View.VISIBLE
            k.temperatureText.text = DeviceStatusEvaluator.temperatureText(context, t)
            k.temperatureIcon.setImageDrawable(DeviceIcons.temperatureIcon(context, t, state))
        } ?: run {
            k.temperatureIcon.visibility = View.GONE
            k.temperatureText.visibility = View.GONE
        }
        k.itemView.setOnClickListener { actionOnItemTap(sensor) }
    }

    /**
     * QuariZo rows show a fixed title instead of a name. They hide every widget except the device
     * icon, type text and battery, and state still sets the look of those icons. Like the other
     * device binds, this requires non-null panel settings.
     */
    private fun bindQuariZoView(k: SensorViewHolder, quariZo: QuariZo) {
        val context = k.itemView.context
        val panelSettings = EntityLabs.getPanelSettings()!!
        val state = DeviceStatusEvaluator.statusOf(quariZo, panelSettings)
        k.placeText.apply {
            text = context.getString(org.dorbezo.mss.R.string.feature_quarizo_slides_quarizo)
        }
        k.deviceIcon.apply {
            setImageDrawable(
                DeviceIcons.smallDeviceIconByState(context, quariZo.type, state)
            )
        }
        k.typeText.apply {
            visibility = View.VISIBLE
            // A null userIndex is looked up as -1. composeQuariZoTypeText receives null when no
            // user is found.
            val user = EntityLabs.usersLab.get(quariZo.userIndex ?: -1)
            text = DeviceStatusEvaluator.composeQuariZoTypeText(user?.name, quariZo.index)
        }
        run {
            val d = DeviceIcons.batteryIconFor(
                context,
                quariZo.batteryState,
                quariZo.batteryCapacity,
                state
            )
            k.sensorBatteryIcon.setImageDrawable(d)
            k.sensorBatteryText.text =
                DeviceStatus.getBatteryCapacityText(context, quariZo.batteryCapacity)
            k.sensorBatteryIcon.visibility = View.VISIBLE
            k.sensorBatteryText.visibility = View.VISIBLE
        }
        // These widgets may still be visible from an earlier bind of a reused holder, so each one
        // is hidden explicitly.
        k.openedIcon.visibility = View.GONE
        k.alarmedIcon.visibility = View.GONE
        k.signalLevelText.visibility = View.GONE
        k.signalIcon.visibility = View.GONE
        k.stateText.visibility = View.GONE
        k.temperatureIcon.visibility = View.GONE
        k.temperatureText.visibility = View.GONE
        k.relayStateIcon.visibility = View.GONE
        k.bypassedIcon.visibility = View.GONE
        k.itemView.setOnClickListener { actionOnItemTap(quariZo) }
    }

    /**
     * Keyboard rows show the name, type title, battery, tamper and signal; the alarm, temperature,
     * bypass and relay icons are hidden. The status line reports only a signal fault, through
     * keyboardConnectionTrouble.
     */
    private fun bindKeyboardView(k: SensorViewHolder, keyboard: Keyboard) {
        val context = k.itemView.context
        val panelSettings = EntityLabs.getPanelSettings()!!
        val state = DeviceStatusEvaluator.statusOf(keyboard, panelSettings)
        k.placeText.apply {
            when {
                keyboard.name.isNullOrBlank() -> {
                    setText(org.dorbezo.mss.R.string.feature_device_name_none)
                    this.setTextColorRes(org.dorbezo.mss.R.color.orange)
                }
                else -> {
                    text = keyboard.name
                    this.setTextColorRes(org.dorbezo.mss.R.color.white)
                }
            }
        }
        k.deviceIcon.apply {
            setImageDrawable(
                DeviceIcons.smallDeviceIconByState(context, keyboard.type, state)
            )
        }
        k.typeText.apply {
            text = DeviceStatusEvaluator.deviceTitle(context, keyboard.type, keyboard.index)
        }
        run {
            val d = DeviceIcons.batteryIconFor(
                context,
                keyboard.batteryState,
                keyboard.batteryCapacity,
                state
            )
            k.sensorBatteryIcon.setImageDrawable(d)
            k.sensorBatteryText.text =
                DeviceStatus.getBatteryCapacityText(context, keyboard.batteryCapacity)
            k.sensorBatteryIcon.visibility = View.VISIBLE
            k.sensorBatteryText.visibility = View.VISIBLE
            k.relayStateIcon.visibility = View.GONE
        }
        keyboard.tamper?.apply {
            val s = toInt()
            k.openedIcon.visibility = if (DeviceIcons.isAnyFault(s)) View.VISIBLE else View.GONE
            k.openedIcon.setImageResource(DeviceIcons.tamperIcon(s, state))
        }
        k.alarmedIcon.visibility = View.GONE
        if (DeviceStatusEvaluator.isValidValue(keyboard.signal)) {
            k.signalLevelText.text = keyboard.signal.toString()
            k.signalLevelText.visibility = View.VISIBLE
        } else {
            k.signalLevelText.visibility = View.GONE
        }
        k.signalIcon.setImageResource(
            DeviceIcons.signalIcon(keyboard.signal, state)
        )
        k.signalIcon.visibility = View.VISIBLE
        k.stateText.visibility = View.VISIBLE
        keyboardConnectionTrouble(keyboard, context)?.let { (txtSignalError, clrSignalError) ->
            k.stateText.text = txtSignalError
            k.stateText.setTextColor(clrSignalError)
        } ?: run {
            k.typeText.text = k.typeText.text.toString()
            k.stateText.text = ""
        }
        k.temperatureText.visibility = View.GONE
        k.temperatureIcon.visibility = View.GONE
        k.bypassedIcon.visibility = View.GONE
        k.itemView.setOnClickListener { actionOnItemTap(keyboard) }
    }

    /**
     * Repeater rows match keyboard rows, except that batteryIconFor also receives the deviceType
     * and the status line comes from repeaterConnectionTrouble.
     */
    private fun bindRepeaterView(k: SensorViewHolder, repeater: Repeater) {
        val context = k.itemView.context
        val panelSettings = EntityLabs.getPanelSettings()!!
        val state = DeviceStatusEvaluator.statusOf(repeater, panelSettings)
        k.placeText.apply {
            when {
                repeater.name.isNullOrBlank() -> {
                    setText(org.dorbezo.mss.R.string.feature_device_name_none)
                    this.setTextColorRes(org.dorbezo.mss.R.color.orange)
                }
                else -> {
                    text = repeater.name
                    this.setTextColorRes(org.dorbezo.mss.R.color.white)
                }
            }
        }
        k.deviceIcon.apply {
            setImageDrawable(
                DeviceIcons.smallDeviceIconByState(context, repeater.type, state)
            )
        }
        run {
            val d = DeviceIcons.batteryIconFor(
                context,
                repeater.batteryState,
                repeater.batteryCapacity,
                state,
                repeater.deviceType
            )
            k.sensorBatteryIcon.setImageDrawable(d)
            k.sensorBatteryText.text =
                DeviceStatus.getBatteryCapacityText(context, repeater.batteryCapacity)
            k.sensorBatteryIcon.visibility = View.VISIBLE
            k.sensorBatteryText.visibility = View.VISIBLE
            k.relayStateIcon.visibility = View.GONE
        }
        k.alarmedIcon.visibility = View.GONE
        repeater.tamper?.apply {
            val s = toInt()
            k.openedIcon.visibility = if (DeviceIcons.isAnyFault(s)) View.VISIBLE else View.GONE
            k.openedIcon.setImageResource(DeviceIcons.tamperIcon(s, state))
        }
        k.typeText.apply {
            text = DeviceStatusEvaluator.deviceTitle(context, repeater.type, repeater.index)
        }
        k.signalIcon.setImageResource(
            DeviceIcons.signalIcon(repeater.signal, state)
        )
        k.signalIcon.visibility = View.VISIBLE
        k.stateText.visibility = View.VISIBLE
        if (DeviceStatusEvaluator.isValidValue(repeater.signal)) {
            k.signalLevelText.visibility = View.VISIBLE
            k.signalLevelText.text = repeater.signal.toString()
        } else {
            k.signalLevelText.visibility = View.GONE
        }
        repeaterConnectionTrouble(repeater, context)?.let { (txtError, clrError) ->
            k.stateText.text = txtError
            k.stateText.setTextColor(clrError)
        } ?: run {
            k.typeText.text = k.typeText.text.toString()
            k.stateText.text = ""
        }
        k.temperatureText.visibility = View.GONE
        k.temperatureIcon.visibility = View.GONE
        k.bypassedIcon.visibility = View.GONE
        k.itemView.setOnClickListener { actionOnItemTap(repeater) }
    }

    /**
     * Relay rows have no battery: both battery widgets are hidden, and relayStateIcon shows
     * relayState, drawn according to state. The status line reports only a signal fault.
     */
    private fun bindRelayView(k: SensorViewHolder, relay: Relay) {
        val context = k.itemView.context
        val panelSettings = EntityLabs.getPanelSettings()!!
        val state = DeviceStatusEvaluator.statusOf(relay, panelSettings)
        k.placeText.apply {
            when {
                relay.name.isNullOrBlank() -> {
                    setText(org.dorbezo.mss.R.string.feature_device_name_none)
                    this.setTextColorRes(org.dorbezo.mss.R.color.orange)
                }
                else -> {
                    text = relay.name
                    this.setTextColorRes(org.dorbezo.mss.R.color.white)
                }
            }
        }
        k.deviceIcon.apply {
            setImageDrawable(
                DeviceIcons.smallDeviceIconByState(context, relay.type, state)
            )
        }
        k.sensorBatteryIcon.visibility = View.GONE
        k.sensorBatteryText.visibility = View.GONE
        k.alarmedIcon.visibility = View.GONE
        k.relayStateIcon.apply {
            visibility = View.VISIBLE
            setImageDrawable(DeviceIcons.relayStateIcon(context, relay.relayState, state))
        }
        k.openedIcon.visibility = View.GONE
        k.typeText.apply {
            text = DeviceStatusEvaluator.deviceTitle(context, relay.type, relay.index)
        }
        k.signalIcon.setImageResource(
            DeviceIcons.signalIcon(relay.signal, state)
        )
        k.signalIcon.visibility = View.VISIBLE
        k.stateText.visibility = View.VISIBLE
        if (DeviceStatusEvaluator.isValidValue(relay.signal)) {
            k.signalLevelText.visibility = View.VISIBLE
            k.signalLevelText.text = relay.signal.toString()
        } else {
            k.signalLevelText.visibility = View.GONE
        }
        relayConnectionTrouble(relay, context)?.let { (txtError, clrError) ->
            k.stateText.text = txtError
            k.stateText.setTextColor(clrError)
        } ?: run {
            k.typeText.text = k.typeText.text.toString()
            k.stateText.text = ""
        }
        k.temperatureText.visibility = View.GONE
        k.temperatureIcon.visibility = View.GONE
        k.bypassedIcon.visibility = View.GONE
        k.itemView.setOnClickListener { actionOnItemTap(relay) }
    }

    /**
     * RalveVio rows fill the device layout like repeater rows, plus an alarm icon taken from the
     * entity's zones.
     */
    private fun bindRalveVioView(k: SensorViewHolder, extender: RalveVio) {
        val context = k.itemView.context
        val panelSettings = EntityLabs.getPanelSettings()!!
        val state = DeviceStatusEvaluator.statusOf(extender, panelSettings)
        k.placeText.apply {
            when {
                extender.name.isNullOrBlank() -> {
                    setText(org.dorbezo.mss.R.string.feature_device_name_none)
                    this.setTextColorRes(org.dorbezo.mss.R.color.orange)
                }
                else -> {
                    text = extender.name
                    this.setTextColorRes(org.dorbezo.mss.R.color.white)
                }
            }
        }
        k.deviceIcon.apply {
            setImageDrawable(
                DeviceIcons.smallDeviceIconByState(context, extender.type, state)
            )
        }
        run {
            val d = DeviceIcons.batteryIconFor(
                context,
                extender.batteryState,
                extender.batteryCapacity,
                state,
                extender.deviceType
            )
            k.sensorBatteryIcon.setImageDrawable(d)
            k.sensorBatteryText.text =
                DeviceStatus.getBatteryCapacityText(context, extender.batteryCapacity)
            k.sensorBatteryIcon.visibility = View.VISIBLE
            k.sensorBatteryText.visibility = View.VISIBLE
            k.relayStateIcon.visibility = View.GONE
        }
        // the first alerting zone decides the alarm icon
        extender.zones?.run {
            // Example: zones [quiet, alerting, alerting]. The first pass sets the quiet icon and
            // hides it; the second sets the alerting icon, shows it and breaks, so the third zone
            // is never read. If no zone has an alarm problem, the last zone's icon is set and left
            // hidden. A null zones list leaves alarmedIcon untouched.
            for (zone in this) {
                k.alarmedIcon.apply {
                    visibility = if (DeviceIcons.hasAlarmProblem(zone.state)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    this.setImageResource(
                        DeviceIcons.alarmIcon(zone.state, state)
                    )
                }
                if (DeviceIcons.hasAlarmProblem(zone.state)) {
                    break
                }
            }
        }
        extender.tamper?.apply {
            val s = toInt()
            k.openedIcon.visibility = if (DeviceIcons.isAnyFault(s)) View.VISIBLE else View.GONE
            k.openedIcon.setImageResource(DeviceIcons.tamperIcon(s, state))
        }
        k.typeText.apply {
            text = DeviceStatusEvaluator.deviceTitle(context, extender.type, extender.index)
        }
        k.signalIcon.setImageResource(
            DeviceIcons.signalIcon(extender.signal, state)
        )
        k.signalIcon.visibility = View.VISIBLE
        k.stateText.visibility = View.VISIBLE
        if (DeviceStatusEvaluator.isValidValue(extender.signal)) {
            k.signalLevelText.visibility = View.VISIBLE
            k.signalLevelText.text = extender.signal.toString()
        } else {
            k.signalLevelText.visibility = View.GONE
        }
        ralveVioConnectionTrouble(extender, context)?.let { (txtError, clrError) ->
            k.stateText.text = txtError
            k.stateText.setTextColor(clrError)
        } ?: run {
            k.typeText.text = k.typeText.text.toString()
            k.stateText.text = ""
        }
        k.temperatureText.visibility = View.GONE
        k.temperatureIcon.visibility = View.GONE
        k.bypassedIcon.visibility = View.GONE
        k.itemView.setOnClickListener { actionOnItemTap(extender) }
    }

    /**
     * The panel row uses panelStatus rather than statusOf and never reads EntityLabs. The battery,
     * tamper, power, Wi-Fi, Ethernet and cellular widgets are each filled from panelSettings
     * alone.
     */
    private fun bindPanelView(j: PanelViewHolder, panelSettings: PanelSettings) {
        val context = j.itemView.context
        val state = DeviceStatusEvaluator.panelStatus(panelSettings)
        // A null or blank name shows the no-name string in orange; otherwise PanelInfo.displayName
        // supplies the text.
        panelSettings.name.let { panelName ->
            if (panelName.isNullOrBlank()) {
                j.panelNameText.setTextColorRes(org.dorbezo.mss.R.color.orange)
                j.panelNameText.setText(org.dorbezo.mss.R.string.feature_device_name_none)
            } else {
                j.panelNameText.text = PanelInfo.displayName(panelSettings, context)
            }
        }
        val batteryDrawable = DeviceIcons.batteryStatusIcon(
            context,
            panelSettings.batteryCapacity,
            panelSettings.batteryState,
            state
        )
        j.deviceIcon.setImageDrawable(
            DeviceIcons.smallDeviceIconByState(context, panelSettings.type, state)
        )
        j.panelBatteryIcon.setImageDrawable(batteryDrawable)
        // batteryCapacity is formatted through the all_value_percent string.
        j.panelBatteryText.text = context.getString(
            org.dorbezo.mss.R.string.all_value_percent,
            panelSettings.batteryCapacity
        )
        // The tamper image is set only when tamper is non-null. Its visibility is decided
        // separately, by isAlarmOrBusy on the raw tamper value.
        panelSettings.tamper?.apply {
            val s = toInt()
            j.panelTamperIcon.setImageResource(DeviceIcons.tamperIcon(s, state))
        }
        if (PanelInfo.isAlarmOrBusy(panelSettings.tamper)) {
            j.panelTamperIcon.visibility = View.VISIBLE
        } else {
            j.panelTamperIcon.visibility = View.GONE
        }
        j.itemView.setOnClickListener { actionOnItemTap(panelSettings) }
        // The power icon is shown only when power is not normal, with the image chosen from power
        // and state.
        if (panelSettings.isNormalPower) {
            j.panelPowerIcon.visibility = View.GONE
        } else {
            j.panelPowerIcon.visibility = View.VISIBLE
            val iconRes = DeviceIcons.powerIconRes(panelSettings.power, state)
            j.panelPowerIcon.setImageResource(iconRes)
        }
        bindWifiStatus(context, j.panelWifiIcon, j.wifiSymbolText, panelSettings)
        bindEthernetIcon(j.panelEthernetIcon, panelSettings)

        // The signal level, signal image and SIM type text all come from whichever SIM
        // isSim1MainCard selects.
        val sim1: Boolean = panelSettings.isSim1MainCard
        val signalLvl: Int? = if (sim1) {
            panelSettings.sim1LevelValue
        } else {
            panelSettings.sim2LevelValue
        }

        // With two SIMs supported, the text names the main card; otherwise it shows the level
        // number. Either way it is hidden when the level is null. Example: one SIM, SIM1 main and
        // level 3 shows "3"; two SIMs, SIM2 main and level null hides "SIM2".
        j.simTypeText.apply {
            text = if (panelSettings.are2SimsSupported) {
                if (sim1) {
                    "SIM1"
                } else {
                    "SIM2"
                }
            } else {
                signalLvl.toString()
            }

            visibility = if (signalLvl == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        j.panelSignalIcon.apply {
            setImageResource(
                if (sim1) {
                    panelSettings.sim1LevelImageRes
                } else {
                    panelSettings.sim2LevelImageRes
                }
            )
        }

        j.panelSignalText.apply {
            val simCardText = if (sim1) {
                panelSettings.getSim1TypeText(context)
            } else {
                panelSettings.getSim2TypeText(context)
            }
            text = simCardText
        }
    }

    /**
     * When communication is null, both Wi-Fi values fall back to 0 for the label. connectionIcon,
     * however, receives the raw nullable wifiLevel along with wifiState and the panel status.
     * Without Wi-Fi support, both the icon and the label are hidden.
     */
    private fun bindWifiStatus(context: Context, wifiIcon: ImageView, number: TextView, panelSettings: PanelSettings) {
        val state = DeviceStatusEvaluator.panelStatus(panelSettings)
        if (panelSettings.isWiFiSupported) {
            val level = panelSettings.communication?.wifiLevel ?: 0
            val wifiStrength = panelSettings.communication?.wifi ?: 0
            val levelText = DeviceIcons.wifiLabel(context, level, wifiStrength)
            number.text = levelText
            wifiIcon.apply {
                visibility = View.VISIBLE
                val iconRes = DeviceIcons.connectionIcon(
                    rssi = panelSettings.communication?.wifiLevel,
                    status = panelSettings.wifiState,
                    deviceState = state
                )
                setImageResource(iconRes)
            }
        } else {
            wifiIcon.visibility = View.GONE
            number.visibility = View.GONE
        }
    }

    /**
     * Shown only when the panel supports Ethernet; the icon follows ethernetState and the panel
     * status.
     */
    private fun bindEthernetIcon(ethernetIcon: ImageView, panelSettings: PanelSettings) {
        val state = DeviceStatusEvaluator.panelStatus(panelSettings)
        if (panelSettings.isEthernetSupported) {
            ethernetIcon.visibility = View.VISIBLE
            val iconRes = DeviceIcons.ethernetIcon(
                panelType = panelSettings.ethernetState,
                state = state
            )
            ethernetIcon.setImageResource(iconRes)
        } else {
            ethernetIcon.visibility = View.GONE
        }
    }

    /**
     * Returns the connection-trouble text with the orangeFilter color when isSignalFault flags the
     * keyboard's signal, and null otherwise. A null keyboard passes a null signal to
     * isSignalFault.
     */
    private fun keyboardConnectionTrouble(keyboard: Keyboard?, context: Context): Pair<String, Int>? {
        return when {
            DeviceStatusEvaluator.isSignalFault(keyboard?.signal) -> {
                val noConnection = context.getString(org.dorbezo.mss.R.string.feature_panel_alarm_server_connection_trouble)
                val orangeColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.orangeFilter)
                Pair(noConnection, orangeColor)
            }
            else -> null
        }
    }

    /**
     * Gives the same result for relays. The repeater and RalveVio helpers below differ only in
     * entity type, and the RalveVio one takes a non-null entity.
     */
    private fun relayConnectionTrouble(relay: Relay?, context: Context): Pair<String, Int>? {
        return when {
            DeviceStatusEvaluator.isSignalFault(relay?.signal) -> {
                val noConnection = context.getString(org.dorbezo.mss.R.string.feature_panel_alarm_server_connection_trouble)
                val orangeColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.orangeFilter)
                Pair(noConnection, orangeColor)
            }
            else -> null
        }
    }

    private fun repeaterConnectionTrouble(repeater: Repeater?, context: Context): Pair<String, Int>? {
        return when {
            DeviceStatusEvaluator.isSignalFault(repeater?.signal) -> {
                val noConnection = context.getString(org.dorbezo.mss.R.string.feature_panel_alarm_server_connection_trouble)
                val orangeColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.orangeFilter)
                Pair(noConnection, orangeColor)
            }
            else -> null
        }
    }

    private fun ralveVioConnectionTrouble(extender: RalveVio, context: Context): Pair<String, Int>? {
        return when {
            DeviceStatusEvaluator.isSignalFault(extender.signal) -> {
                val noConnection = context.getString(org.dorbezo.mss.R.string.feature_panel_alarm_server_connection_trouble)
                val orangeColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.orangeFilter)
                Pair(noConnection, orangeColor)
            }
            else -> null
        }
    }

    /**
     * A signal fault wins over any test mode and gives the orange trouble text. Otherwise
     * findTestType maps operationMode to one of three yellow test labels, and any other result
     * yields null. Example: a sensor with a signal fault in TestAction mode gets the trouble text,
     * not the test label.
     */
    private fun sensorStatusLabel(sensor: Sensor?, context: Context): Pair<String, Int>? {
        return when {
            DeviceStatusEvaluator.isSignalFault(sensor?.signal) -> {
                val noConnection = context.getString(org.dorbezo.mss.R.string.feature_panel_alarm_server_connection_trouble)
                val orangeColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.orangeFilter)
                Pair(noConnection, orangeColor)
            }
            else -> when (DeviceStatus.findTestType(sensor?.operationMode)) {
                DeviceStatus.TestType.TestSignal -> {
                    val signalTest = context.getString(org.dorbezo.mss.R.string.feature_operation_mode_state_siren_signal)
                    val yellowColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.yellowIssue)
                    Pair(signalTest, yellowColor)
                }
                DeviceStatus.TestType.TestSignalGrade2 -> {
                    val signalTest = context.getString(org.dorbezo.mss.R.string.feature_operation_mode_state_siren_signal_grade2)
                    val yellowColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.yellowIssue)
                    Pair(signalTest, yellowColor)
                }
                DeviceStatus.TestType.TestAction -> {
                    val actionTest = context.getString(org.dorbezo.mss.R.string.feature_operation_mode_active_default_trigger)
                    val yellowColor = ContextCompat.getColor(context, org.dorbezo.mss.R.color.yellowIssue)
                    Pair(actionTest, yellowColor)
                }
                else -> null
            }
        }
    }
}
