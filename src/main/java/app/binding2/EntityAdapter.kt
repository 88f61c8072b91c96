/*
 * Keeps a RecyclerView list of panel settings, groups, keyboards and non-siren sensors in a
 * SortedList, filled from the EntityLabs store and kept current by RxJava change streams. Create,
 * update and delete events on each stream are routed through small handler methods into
 * remove-then-add edits of the SortedList, located by a linear scan on index plus exact class. A
 * keyboard with several allowed groups appears once per group, and device changes are followed by
 * rebinding the group headers. An engineer-mode CountDownTimer rewrites the panel entry every
 * second. Subscriptions and the timer are torn down on detach and rebuilt, with a full reload, on
 * the next attach.
 */
package app.binding2

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import app.cache.EntityChanges
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.items.ItemSubjects
import app.status.DeviceStatus
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.CalibrationEntity
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.Updatable
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.RalveVio

/**
 * Adapter for RecyclerView-lists listing the panel, groups, keyboards and sensors.
 *
 * ActionBinder object is used to subscribe to group, keyboard, sensor, panel and user count
 * change notifiers.
 *
 * When an item is changed (or added/removed) it is searched in the shared entity list.
 *
 * Views are chosen based on entity type, the same is for the holder.
 */
class EntityAdapter(
    private val actionOnItemTap: (Entity) -> Unit,
    private val actionOnEngineeringModeTap: (Long) -> Unit,
    private val actionOnEngineeringModeToggle: (Boolean) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Emits true on every load or edit step and on each timer tick; nothing in this class emits
     * false. Exposed through progressObservable.
     */
    private val progressSubject: Subject<Boolean> = PublishSubject.create<Boolean>()
    private val keyboards: EntityChanges<Int, Keyboard>
    /**
     * At most one countdown is kept here; every start is preceded by cancelEngineerTimer so two
     * timers never write the panel at once.
     */
    private var engineerModeTimer: CountDownTimer? = null
    private val users: EntityChanges<Int, User>
    private val groups: EntityChanges<Int, Group>
    private val panelSettings: ItemSubjects<PanelSettings>
    private val entityList: SortedList<Entity>
    /**
     * Replaced, not reused, on resubscribe, because a disposed CompositeDisposable disposes
     * anything added to it afterwards.
     */
    private var subscriptions: CompositeDisposable
    private val dataStore: EntityLabs
    private val dataNotifiers: EntityNotifiers


    private fun actionOnGroupCreate(index: Int) {
        refreshGroup(index)
    }

    private fun actionOnGroupDelete(index: Int) {
        removeGroupEntry(index)
    }

    /**
     * Group update events go through the same remove-then-add path as creation.
     */
    private fun actionOnGroupUpdate(index: Int) {
        updateGroup(index)
    }

    private fun actionOnKeyboardCreation(index: Int) {
        updateKeyboardEntry(index)
    }

    private fun actionOnKeyboardDelete(index: Int) {
        removeKeyboard(index)
    }

    private fun actionOnKeyboardUpdate(index: Int) {
        updateKeyboard(index)
    }

    /**
     * Creation events carry the settings themselves, so they are added directly.
     */
    private fun actionOnPanelCreate(settings: PanelSettings) {
        updatePanel(settings)
    }

    /**
     * Update events carry no settings, so the panel is read back from the store.
     */
    private fun actionOnPanelUpdate() {
        reloadPanel()
    }

    private fun actionOnSensorCreation(index: Int) {
        updateSensor(index)
    }

    private fun actionOnSensorDelete(index: Int) {
        removeSensor(index)
    }

    /**
     * Update events go to deleteSensor, which re-reads the sensor, replaces its entry and then
     * refreshes every group header, not only the sensor's own.
     */
    private fun actionOnSensorUpdate(index: Int) {
        deleteSensor(index)
    }

    /**
     * A user count change re-adds the current panel settings so the panel row is bound again.
     */
    private fun actionOnUserCountChange() {
        notifyPanelRemoved()
    }

    private fun handleEntityAdd(entity: Entity?) {
        addEntity(entity)
    }

    private fun handleEngineerTimerFinish() {
        cancelEngineerTimer()
    }

    init {
        // Both fields use singleton objects, so every adapter instance shares the same store and
        // notifiers.
        dataStore = EntityLabs
        users = dataStore.usersLab
        groups = dataStore.groupsLab
        subscriptions = CompositeDisposable()
        dataNotifiers = EntityNotifiers
        panelSettings = dataNotifiers.getPanelSettingsNotifier()

        // kCls is fixed to Keyboard::class, so the when always takes the keyboardsLab branch; the
        // cast to EntityChanges<Int, Keyboard> is unchecked.
        val kCls: KClass<Keyboard> = Keyboard::class
        keyboards = (when (kCls) {
            Keyboard::class -> dataStore.keyboardsLab
            Sensor::class -> dataStore.sensorsLab
            QuariZo::class -> dataStore.keyFobsLab
            Repeater::class -> dataStore.repeatersLab
            Relay::class -> dataStore.relaysLab
            RalveVio::class -> dataStore.zoneExtendersLab
            Reaction::class -> dataStore.reactionsLab
            else -> {
                Log.e("EntitiesNotifier", "Trying to get notifier for unsupported entity type!")
                dataStore.createLab()
            }
        }) as EntityChanges<Int, Keyboard>

        // The list is created before resubscribeAll so that any handler run by a new subscription
        // already finds entityList assigned; ordering of entries is decided by EntitySortCallback,
        // which receives this adapter.
        entityList = SortedList(Entity::class.java, EntitySortCallback(this))
        resubscribeAll()
        loadAllEntities() // Filling the list

    }

    private fun refreshGroup(i1: Int) {
        // Returns without change when the store has no group for the index, leaving any existing
        // header in place.
        val group: Group = dataStore.groupsLab.get(i1) ?: return
        val position: Int? = findPosition(group)
        if (position != null) {
            // Removing group header (if exists)
            removeAt(position)
        }
        // Adding a new group header
        addEntity(group)
    }

    private fun removeGroupEntry(index: Int) {
        // findPosition compares only index and exact class, so a bare Group carrying just the
        // index is enough to find the header.
        val position = findPosition(Group(index = index))
        if (position != null) removeAt(position)
    }

    private fun updateGroup(index: Int) {
        val group: Group = dataStore.groupsLab.get(index) ?: return
        val position = findPosition(group)
        if (position != null) {
            removeAt(position)
        }
        addEntity(group)
    }

    /**
     * Instead of trying to find keyboards with single group assigned we just remove all
     * and add an entity dependent on groups allowed amount
     */
    private fun updateKeyboardEntry(index: Int) {
        updateKeyboard(index)
    }

    /**
     * Removing all entries of the keyboard and refreshing all groups
     */
    private fun removeKeyboard(index: Int) {
        // A keyboard with several allowed groups has several entries sharing one index, so the
        // lookup is repeated until none is left; for groupsAllowed [1, 2] the loop removes two
        // entries.
        var position = findPosition(Keyboard(index = index))
        while (position != null) {
            removeAt(position)
            position = findPosition(Keyboard(index = index))
        }
        refreshGroups()
    }

    /**
     * Removing all keyboards entries with target index and adding a separate entry for every group
     * allowed
     */
    private fun updateKeyboard(ind: Int) {
        // If the store has no keyboard for ind, wrapperObject is null: findPosition returns null,
        // addEntity ignores null, and only the group refresh runs.
        val targetKeyboard = dataStore.getKeyboard(ind)
        val wrapperObject = targetKeyboard?.copy()

        var position: Int? = findPosition(wrapperObject)
        while (position != null) {
            removeAt(position)
            position = findPosition(wrapperObject)
        }

        // If there are no assigned groups - adding it only once
        if (wrapperObject?.groupsAllowed.isNullOrEmpty()) {
            addEntity(wrapperObject)
        } else if (wrapperObject != null) { // Adding separate entries by the number of assigned groups
            // Each allowed group gets its own copy holding a one-element list, e.g. groupsAllowed
            // [1, 3] gives two entries with [1] and [3].
            wrapperObject.groupsAllowed?.forEach { groupNum ->
                val keyboardEntry = wrapperObject.copy(
                    groupsAllowed = listOf(groupNum.toInt())
                )
                addEntity(keyboardEntry)
            }
        }

        // Every group header is rebound because the keyboard's entries may have left or joined any
        // group.
        refreshGroups()
    }

    private fun updatePanel(panel: PanelSettings) {
        // The panel is added without removing an old entry first, so replacing it depends on how
        // the SortedList callback matches items.
        progressSubject.onNext(true)

        addEntity(panel)
        // Only a non-null seconds value restarts the countdown; a null value leaves any running
        // timer untouched.
        if (panel.engineerModeSecondsLeft != null) {
            cancelEngineerTimer()
            startEngineerTimer(panel.engineerModeSecondsLeft ?: 0L)
        }
    }

    private fun reloadPanel() {
        progressSubject.onNext(true)

        // Falls back to a default PanelSettings when the store has none, so a panel row is always
        // added here.
        val panel = dataStore.getPanelSettings() ?: PanelSettings()
        addEntity(panel)
        if (panel.engineerModeSecondsLeft != null) {
            cancelEngineerTimer()
            startEngineerTimer(panel.engineerModeSecondsLeft ?: 0L)
        }
    }

    private fun updateSensor(index: Int) {
        // The copy is what enters the list, so later changes to the stored sensor object do not
        // alter the listed entry.
        val sensor = dataStore.getSensor(index)?.copy() ?: return

        // Sirens are never listed, matching the filter in loadAllEntities.
        if (sensor.isSiren) return

        val position = findPosition(sensor)
        if (position != null) {
            removeAt(position)
        }
        addEntity(sensor)
        // Only the sensor's own group header is rebound, unlike removeSensor and deleteSensor
        // which rebind them all.
        refreshGroupOf(sensor.groupIndex)
    }

    private fun removeSensor(index: Int) {
        // A probe Sensor with only the index is enough because findPosition compares only index
        // and class.
        val position = findPosition(Sensor(index = index))
        if (position != null) removeAt(position)
        refreshGroups()
    }

    private fun deleteSensor(index: Int) {
        val sensor = dataStore.getSensor(index)?.copy() ?: return

        if (sensor.isSiren) return

        val position = findPosition(sensor)
        if (position != null) {
            removeAt(position)
        }
        addEntity(sensor)
        refreshGroups()
    }

    private fun notifyPanelRemoved() {
        // addEntity drops a null, so nothing happens when the store has no panel settings.
        addEntity(dataStore.getPanelSettings())
    }

    /**
     * Shared function used for every entry insertion into adapter.
     */
    private fun addEntity(entity: Entity?) {
        if (entity != null) entityList.add(entity)
    }

    private fun bindEntity(
        entity: Entity,
        holder: RecyclerView.ViewHolder,
        onEntityTap: (Entity) -> Unit
    ) {
        // Dispatch is on the exact runtime class, so a subclass of these types matches no branch
        // and its holder stays unbound; a holder of the wrong type is skipped by the safe cast.
        when (entity::class) {
            Group::class -> {
                (holder as? GroupHeaderViewHolder)?.let {
                    GroupHeaderViewHolder.Companion.bind(it, entity as Group, onEntityTap)
                }
            }

            Sensor::class -> {
                (holder as? DeviceViewHolder)?.let {
                    DeviceViewHolder.Companion.bindSensor(it, entity as Sensor, onEntityTap)
                }
            }

            Repeater::class -> {
                (holder as? DeviceViewHolder)?.let {
                    DeviceViewHolder.Companion.bindRepeater(it, entity as Repeater, onEntityTap)
                }
            }

            Keyboard::class -> {
                (holder as? DeviceViewHolder)?.let {
                    DeviceViewHolder.Companion.bindKeyboard(it, entity as Keyboard, onEntityTap)
                }
            }

            PanelSettings::class -> {
                (holder as? PanelViewHolder)?.let {
                        // The panel holder also gets the engineering-mode callbacks given to the
                        // constructor.
                        PanelViewHolder.Companion.bindPanel(
                            holder = it, panelSetting = entity as PanelSettings,
                            entityClickListener = onEntityTap,
                            onDelayedTap = actionOnEngineeringModeTap, onToggleChange = actionOnEngineeringModeToggle
                        )
                }
            }
        }
    }

    /**
     * Called from init and from resumeIfDisposed after the list is cleared; every entry goes
     * through addEntity, and progress is signalled after each one.
     */
    private fun loadAllEntities() {
        dataStore.groups.forEach { group ->
            addEntity(group)
            progressSubject.onNext(true)
        }

        dataStore.getPanelSettings()?.let {
            addEntity(it)
            progressSubject.onNext(true)
            if (it.engineerModeSecondsLeft != null) {
                cancelEngineerTimer()
                startEngineerTimer(it.engineerModeSecondsLeft ?: 0L)
            }
        }

        // Keyboards are split per allowed group here the same way as in updateKeyboard.
        dataStore.getKeyboards().forEach{ keyboard ->
            if (keyboard.groupsAllowed.isNullOrEmpty()) {
                addEntity(keyboard)
            } else {
                keyboard.groupsAllowed?.forEach { groupNum ->
                    addEntity(keyboard.copy(groupsAllowed = listOf(groupNum.toInt())))
                }
            }
            progressSubject.onNext(true)
        }

        // Sensors are added as stored, not copied, unlike updateSensor and deleteSensor.
        dataStore.getSensors()
            .filter { !it.isSiren }
            .forEach {
                addEntity(it)
                progressSubject.onNext(true)
            }
    }

    /**
     * Linear scan returning the first entry with the same index and exact class, so a Sensor and a
     * Keyboard sharing index 3 never match each other; a null entity yields null.
     */
    private fun findPosition(entity: Entity?): Int? {
        for (index in 0 until entityList.size()) {
            val el = entityList[index]

            if (entity != null && el != null) {
                if (entity.index != el.index) {
                    continue
                }
                if (el::class != entity::class) {
                    continue
                }
                return index
            }
        }
        return null
    }

    private fun startEngineerTimer(seconds: Long) {
        // Seconds become milliseconds for CountDownTimer, with one tick per second, e.g. 90 s
        // gives 90000 ms.
        val millis = TimeUnit.SECONDS.toMillis(seconds)
        // Ending engineer mode when it's time
        engineerModeTimer = (object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                dataStore.getPanelSettings()?.let {
                    // Integer division truncates the remaining time, e.g. 4500 ms left gives 4
                    // seconds; the copy is both shown and written back into the store.
                    val updated = it.copy(engineerModeSecondsLeft = millisUntilFinished / 1000)
                    progressSubject.onNext(true)
                    handleEntityAdd(updated)
                    dataStore.panelSettingsLab.setCurrent(updated)
                }
            }

            override fun onFinish() {
                // onFinish only clears the timer reference; the panel entry keeps the last value
                // written by onTick.
                handleEngineerTimerFinish()
            }
        }).start()
    }

    private fun removeAt(index: Int) {
        // All removals go through here, so every edit is one SortedList removal followed by a
        // separate add.
        entityList.removeItemAt(index)
    }

    private fun cancelEngineerTimer() {
        engineerModeTimer?.cancel()
        engineerModeTimer = null
    }

    /**
     * Despite its name this binds the group create, update and delete streams.
     */
    private fun subscribeUsers() {
        subscriptions.addAll(
            ActionBinder.bindCreate(groups.createdItems(), this::actionOnGroupCreate),
            ActionBinder.bindUpdate(groups.updatedItems(), this::actionOnGroupUpdate),
            ActionBinder.bindDelete(groups.removedKeys(), this::actionOnGroupDelete)
        )
    }

    private fun subscribeKeyboards() {
        subscriptions.addAll(
            ActionBinder.bindCreate(keyboards.createdItems(), this::actionOnKeyboardCreation),
            ActionBinder.bindUpdate(keyboards.updatedItems(), this::actionOnKeyboardUpdate),
            ActionBinder.bindDelete(keyboards.removedKeys(), this::actionOnKeyboardDelete)
        )
    }

    private fun subscribePanel() {
        subscriptions.addAll(
            ActionBinder.bindPanelCreate(panelSettings.itemSubject, this::actionOnPanelCreate),
            ActionBinder.bindPanelUpdate(panelSettings.selectionSubject, this::actionOnPanelUpdate)
        )
    }

    /**
     * kCls is fixed to Sensor::class, so the sensorsLab branch is taken and the cast is unchecked.
     */
    private fun subscribeSensors() {
        val kCls: KClass<Sensor> = Sensor::class
        val notifier: EntityChanges<Int, Sensor> = (when (kCls) {
            Keyboard::class -> EntityLabs.keyboardsLab
            Sensor::class -> EntityLabs.sensorsLab
            QuariZo::class -> EntityLabs.keyFobsLab
            Repeater::class -> EntityLabs.repeatersLab
            Relay::class -> EntityLabs.relaysLab
            RalveVio::class -> EntityLabs.zoneExtendersLab
            Reaction::class -> EntityLabs.reactionsLab
            else -> {
                Log.e("EntitiesNotifier", "Trying to get notifier for unsupported entity type!")
                EntityLabs.createLab()
            }
        }) as EntityChanges<Int, Sensor>

        subscriptions.addAll(
            ActionBinder.bindCreate(
                notifier.createdItems(),
                this::actionOnSensorCreation
            ),
            ActionBinder.bindUpdate(
                notifier.updatedItems(),
                this::actionOnSensorUpdate
            ),
            ActionBinder.bindDelete(
                notifier.removedKeys(),
                this::actionOnSensorDelete
            )
        )
    }

    private fun resubscribeAll() {
        // Disposing first drops any earlier subscriptions so no event is handled twice.
        subscriptions.dispose()
        subscriptions = CompositeDisposable()

        subscribePanel()
        subscribeKeyboards()
        subscribeSensors()
        subscribeGroups()
        subscribeUsers()
    }

    private fun subscribeGroups() {
        // Despite its name this binds the user count stream; every disposable returned is added to
        // the shared composite.
        ActionBinder.bindUserCount(users, this::actionOnUserCountChange)
            .forEach { subscriptions.add(it) }
    }

    /**
     * Each group found in the list is replaced in place with the store's current object; groups
     * not yet listed are not added.
     */
    @Synchronized private fun refreshGroups() {
        dataStore.groups.forEach { group ->
            val pos: Int? = findPosition(group)
            pos?.let {
                entityList.updateItemAt(pos, group)
            }
        }
    }

    private fun refreshGroupOf(groupNumber: Int?) {
        // A null group number is looked up as -1; when no group is found, findPosition gets null
        // and nothing is updated.
        val group: Group? = dataStore.groupsLab.get(groupNumber ?: -1)
        val position: Int? = findPosition(group)
        if (position != null && group != null) {
            entityList.updateItemAt(position, group)
        }
    }

    private val windowAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            resumeIfDisposed()
        }

        override fun onViewDetachedFromWindow(v: View) {
            // Disposing here makes subscriptions.isDisposed true, which is what resumeIfDisposed
            // checks on the next attach.
            subscriptions.dispose()
            // The countdown writes into the shared store; resumeIfDisposed starts it again.
            cancelEngineerTimer()
        }
    }

    // Changes made while unsubscribed were missed, so the list is loaded again.
    private fun resumeIfDisposed() {
        // On the first attach the composite is still live from init, so no reload happens; only
        // after a detach is the list rebuilt.
        if (subscriptions.isDisposed) {
            resubscribeAll()
            // The list is emptied before reloading so stale entries from the unsubscribed period
            // do not remain.
            entityList.clear()
            notifyDataSetChanged()
            loadAllEntities()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The window listener is added so the adapter also pauses and resumes when the
        // RecyclerView leaves or rejoins a window, not only when it is detached from this adapter.
        recyclerView.addOnAttachStateChangeListener(windowAttachListener)
        resumeIfDisposed()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowAttachListener)
        subscriptions.dispose()
        cancelEngineerTimer()
    }

    override fun getItemCount(): Int {
        return entityList.size()
    }

    /**
     * View types: 1 panel, 3 group header, 2 devices and anything else, -1 for a null slot;
     * onCreateViewHolder maps the same numbers to holders.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = entityList[position]
        return when (entity) {
            null -> -1
            is PanelSettings -> 1
            is Group -> 3
            is Repeater,
            is Sensor,
            is Keyboard -> 2

            else -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // bindEntity fills the row first; the block below then overrides the state area for
        // entities that can be updated.
        val entity: Entity = entityList[position] ?: return

        bindEntity(holder = holder, entity = entity, onEntityTap = actionOnItemTap)

        if (entity is Updatable && entity !is PanelSettings) {
            // The cast relies on non-panel Updatable entities having been given view type 2 and so
            // a DeviceViewHolder.
            val deviceHolder = holder as DeviceViewHolder
            // A firmware update takes precedence over calibration; each branch sets both
            // visibility values and the text color because holders are reused across rows.
            if (entity.isBeingUpdated) {
                deviceHolder.firmwareProgress.visibility = View.VISIBLE
                deviceHolder.statesLayout.visibility = View.GONE
                deviceHolder.stateText.setTextColor(deviceHolder.itemView.context.getColor(R.color.yellowIssue))
                deviceHolder.stateText.setText(R.string.feature_panel_firmware_await_comment)
            } else if (entity is CalibrationEntity && (entity as CalibrationEntity).calibrationStateEnum === DeviceStatus.CalibrationState.CalibrationInProgress) {
                deviceHolder.firmwareProgress.visibility = View.GONE
                deviceHolder.statesLayout.visibility = View.VISIBLE
                deviceHolder.stateText.setTextColor(deviceHolder.itemView.context.getColor(R.color.yellowIssue))
                deviceHolder.stateText.setText(R.string.feature_calibration_progress)
            } else {
                deviceHolder.firmwareProgress.visibility = View.GONE
                deviceHolder.statesLayout.visibility = View.VISIBLE
                // The normal state keeps whatever state text bindEntity set and only restores the
                // white color.
                deviceHolder.stateText.setTextColor(deviceHolder.itemView.context.getColor(R.color.white))
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            -1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(
                        DeviceViewHolder.Companion.layoutId, null
                    )
                DeviceViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(
                        PanelViewHolder.Companion.layoutId,
                        parent, false
                    )
                PanelViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(context)
                    .inflate(
                        DeviceViewHolder.Companion.layoutId,
                        parent, false
                    )
                DeviceViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(context)
                    .inflate(
                        GroupHeaderViewHolder.Companion.layoutId,
                        parent, false
                    )
                GroupHeaderViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(
                        DeviceViewHolder.Companion.layoutId,
                        parent, false
                    )
                DeviceViewHolder(view)
            }
        }
    }

    /**
     * Observers of this subject see the progress signals emitted by loading, edits and the
     * engineer timer.
     */
    val progressObservable: Subject<Boolean>
        get() = progressSubject
}
