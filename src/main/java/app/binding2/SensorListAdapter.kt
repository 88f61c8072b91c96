/*
 * Keeps a RecyclerView list of siren sensors in step with the sensor store, adding, replacing and
 * removing rows as the store reports created, updated and deleted indexes. All subscriptions live
 * in one CompositeDisposable. It is disposed when the adapter leaves its RecyclerView or the view
 * leaves the window, and rebuilt on reattach, when the list is cleared and reloaded from the
 * store. Panel settings changes only push a value on refreshSubject. Rows sit in a SortedList
 * backed by IndexDiffCallback and are bound through DeviceViewHolder, which receives the tap
 * callback.
 */
package app.binding2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Sensor

class SensorListAdapter(private val actionOnItemTap: (Entity) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object

    /**
     * This is a var because resubscribe swaps it out: a disposed CompositeDisposable disposes
     * anything added to it, so a fresh one is needed before subscribing again.
     */
    private var disposables = CompositeDisposable()

    private val sensorRepository = EntityLabs
    private val entityNotifiers = EntityNotifiers
    private val panelSettingsSubject = entityNotifiers.getPanelSettingsNotifier()


    private val sensorList = SortedList(Sensor::class.java, IndexDiffCallback(this))



    /**
     * Emits true on panel create or update, and once per siren loaded in addActiveSirens; sensor
     * create, update and delete do not emit.
     */
    val refreshSubject: Subject<Boolean> = PublishSubject.create()

    init {
        // Subscribing before the initial load means changes reported during the load are still
        // received.
        resubscribe()
        addActiveSirens()
    }

    private fun actionOnPanelCreate(settings: PanelSettings) {
        refreshSubject.onNext(true)
    }

    private fun actionOnPanelUpdate() {
        // Uses the current settings, or a default PanelSettings when the store has none, and goes
        // through the create path, so each update emits one refresh.
        actionOnPanelCreate(sensorRepository.getPanelSettings() ?: PanelSettings())
    }

    /**
     * New sensors that are not sirens are ignored; for sirens, any row with the same index is
     * removed first, so a repeated create leaves one row.
     */
    private fun actionOnSensorCreation(index: Int) {
        sensorRepository.getSensor(index)?.copy()?.let { sensor ->
            if (sensor.isSiren) {
                indexOfSensor(sensor)?.let { removeSensorAt(it) }
                addSensor(sensor)
            }
        }
    }

    private fun actionOnSensorDelete(index: Int) {
        // A probe Sensor built from the index is enough, because indexOfSensor compares only index
        // and exact class.
        indexOfSensor(Sensor(index))?.let { removeSensorAt(it) }
    }

    private fun actionOnSensorUpdate(index: Int) {
        sensorRepository.getSensor(index)?.copy()?.let { sensor ->
            // Same rule as on creation: drop the old entry, then add, so each index appears once.
            // A sensor that is no longer a siren is only dropped.
            indexOfSensor(sensor)?.let { removeSensorAt(it) }
            if (sensor.isSiren) addSensor(sensor)
        }
    }

    private fun addSensor(sensor: Sensor?) {
        if (sensor != null) {
            sensorList.add(sensor)
            // Every row is redrawn after each single add.
            notifyDataSetChanged()
        }
    }

    private fun  bindSensorHolder(sensor: Entity, holder: RecyclerView.ViewHolder, onclick: (Entity) -> Unit) {
        // The exact class check means Sensor subclasses are not bound, and a holder of another
        // type is left as it is.
        if (sensor.javaClass == Sensor::class.java) (holder as? DeviceViewHolder)?.let { DeviceViewHolder.bindSensor(it, sensor as Sensor, onclick) }
    }

    private fun addActiveSirens(){
        // With three sirens in the store, this makes three adds and three refresh emissions; with
        // none, nothing is emitted.
        sensorRepository.getSensors().filter { it.isSiren }.forEach { addSensor(it); refreshSubject.onNext(true) }
    }

    /**
     * Linear scan returning the position of the first row with the same index and exact Sensor
     * class, or null. For example, rows with indexes [3, 7] and a sensor with index 7 give 1.
     */
    private fun indexOfSensor(sensor: Entity?): Int? {
        for (i in 0 until sensorList.size()) {
            val sn = sensorList[i]
            if (sensor != null &&
                sn != null &&
                sensor.index == sn.index &&
                Sensor::class.java == sensor.javaClass) {
                return i
            }
        }
        return null
    }

    private fun removeSensorAt(index: Int) {
        sensorList.removeItemAt(index)
    }

    private fun subscribePanelSettings() {
        disposables.addAll(
                ActionBinder.bindPanelCreate(panelSettingsSubject.itemSubject, ::actionOnPanelCreate),
                ActionBinder.bindPanelUpdate(panelSettingsSubject.selectionSubject, ::actionOnPanelUpdate)
        )
    }
    
    private fun subscribeEntityNotifier() {
        val entityType = sensorRepository.sensorsLab
        disposables.addAll(
                ActionBinder.bindCreate(entityType.createdItems(), ::actionOnSensorCreation),
                ActionBinder.bindUpdate(entityType.updatedItems(), ::actionOnSensorUpdate),
                ActionBinder.bindDelete(entityType.removedKeys(), ::actionOnSensorDelete)
        )
    }

    private fun resubscribe() {
        // The old subscriptions are disposed before new ones are made, so no change is handled
        // twice.
        disposables.dispose()
        disposables = CompositeDisposable()

        subscribePanelSettings()
        subscribeEntityNotifier()
    }

    private val windowAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            resumeIfDisposed()
        }

        override fun onViewDetachedFromWindow(v: View) {
            // The listener stays registered, so reattaching to the window goes through
            // resumeIfDisposed and rebuilds everything.
            disposables.dispose()
        }
    }

    // Changes made while unsubscribed were missed, so the list is loaded again.
    private fun resumeIfDisposed() {
        if (disposables.isDisposed) {
            resubscribe()
            // The list is cleared before the reload so rows for sirens deleted while unsubscribed
            // disappear.
            sensorList.clear()
            notifyDataSetChanged()
            addActiveSirens()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(windowAttachListener)
        // On the first attach after init, the disposables are still live, so no reload happens.
        resumeIfDisposed()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowAttachListener)
        disposables.dispose()
    }

    // Every item is shown with the sensor layout
    override fun getItemViewType(position: Int) = 2

    override fun getItemCount() = sensorList.size()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        sensorList[position]?.let { bindSensorHolder(it, holder, actionOnItemTap) }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // The view is inflated against the parent for its layout params but not attached, since
        // RecyclerView adds it itself.
        return DeviceViewHolder(
                inflater.inflate(
                        R.layout.item_sensor, parent, false)
        )
    }
}
