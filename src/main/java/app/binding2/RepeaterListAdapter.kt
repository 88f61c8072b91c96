/*
 * Keeps a RecyclerView list of repeaters in a SortedList. The list is filled from EntityLabs when
 * the adapter is built, and Rx subscriptions to the repeaters lab's create, update and delete
 * streams keep it current. All subscriptions share one CompositeDisposable, which is disposed when
 * the RecyclerView leaves its adapter or its window. On the next attach the adapter resubscribes,
 * clears the list and reloads it. Panel settings events and loaded repeaters only push true to
 * updateSubject. Taps go to actionOnItemTap through the view holder.
 */
package app.binding2

import app.binding2.DeviceViewHolder as SensorViewHolder
import android.annotation.SuppressLint
import android.content.Context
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
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Repeater

class RepeaterListAdapter(
    context: Context,
    private val actionOnItemTap: (item: Entity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is a var because resubscribe swaps in a fresh instance: a disposed CompositeDisposable
     * cannot hold new subscriptions.
     */
    private var disposables = CompositeDisposable()
    /**
     * This listener is registered on the RecyclerView itself. Detaching from the window drops the
     * subscriptions, and attaching again restores them through resumeIfDisposed.
     */
    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            resumeIfDisposed(v.context)
        }

        override fun onViewDetachedFromWindow(v: View) {
            disposables.dispose()
        }
    }
    private val entityLabs = EntityLabs
    private val settingsStore = EntityNotifiers
    private val panelSettingsNotifier = settingsStore.getPanelSettingsNotifier()
    private val repeaters = SortedList(Repeater::class.java, IndexDiffCallback(this))
    /**
     * Only true is ever emitted here, so observers learn that something changed but not what.
     */
    val updateSubject: Subject<Boolean> = PublishSubject.create()

    companion object {
        const val SPAN_COUNT = 8
    }

    /**
     * The subscriptions are set up first, then the current repeaters are loaded.
     */
    init {
        resubscribe()
        loadRepeaters(context)
    }

    // NOTE: We don't care about panel change, just propagate create/update to UI
    private fun actionOnPanelCreate(settings: PanelSettings) {
        updateSubject.onNext(true)
    }

    private fun actionOnPanelUpdate() {
        actionOnPanelCreate(EntityLabs.getPanelSettings() ?: PanelSettings())
    }

    private fun actionOnSensorCreation(id: Int) {
        val new = entityLabs.getRepeater(id)?.copy()
        // An entry with the same index is removed before adding, so a create replaces the entry
        // instead of duplicating it. If the lab returns null, the lookup gives null and
        // addRepeater does nothing.
        val sensorIdx = indexOfRepeater(new)

        if (sensorIdx != null)
            removeRepeater(sensorIdx)
        addRepeater(new)
    }

    private fun actionOnSensorDelete(id: Int) {
        // A Repeater built from only the id serves as the probe. indexOfRepeater compares just its
        // index and its class.
        indexOfRepeater(Repeater(id))?.let { indexForRemove ->
            removeRepeater(indexForRemove)
        }
    }

    private fun actionOnSensorUpdate(id: Int) {
        val new = entityLabs.getRepeater(id)?.copy()
        val sensorIdx = indexOfRepeater(new)

        if (sensorIdx != null) {
            removeRepeater(sensorIdx)
        }
        addRepeater(new)
    }

    private fun addRepeater(repeater: Repeater?) {
        repeater?.let {
            repeaters.add(repeater)
            // The whole list is redrawn on every add.
            notifyDataSetChanged()
        }
    }

    private fun bindRepeater(item: Entity, holder: RecyclerView.ViewHolder, onTap: (item: Entity) -> Unit) {
        val device = item as Repeater
        (holder as SensorViewHolder).run {
            SensorViewHolder.bindRepeater(this, device, onTap)

            // During an update, the progress bar shows, the states row hides, and yellow text
            // shows the waiting message. Otherwise the view reverts to white text with the states
            // row visible, and stateText keeps whatever text bindRepeater set.
            if (device.isBeingUpdated) {
                firmwareProgress.visibility = View.VISIBLE
                statesLayout.visibility = View.GONE
                stateText.setTextColor(itemView.context.getColor(R.color.yellowIssue))
                stateText.setText(R.string.feature_panel_firmware_await_comment)
            } else {
                firmwareProgress.visibility = View.GONE
                statesLayout.visibility = View.VISIBLE
                stateText.setTextColor(itemView.context.getColor(R.color.white))
            }
        }
    }

    private fun loadRepeaters(context: Context) {
        for (sensor in EntityLabs.getRepeaters()) {
            addRepeater(sensor)
            // This emits once per repeater: 5 stored repeaters give 5 emissions, and an empty
            // store gives none.
            updateSubject.onNext(true)
        }
    }

    // Position of the repeater with the same index, or null when absent
    private fun indexOfRepeater(item: Entity?): Int? {
        for (i in 0 until repeaters.size()) {
            val item2 = repeaters.get(i)
            // This is a linear scan. A match needs an equal index, and the probe's class must be
            // exactly Repeater.
            if (item != null && item2 != null &&
                item.index == item2.index &&
                Repeater::class.java == item.javaClass) {
                return i
            }
        }
        return null
    }

    private fun removeRepeater(index: Int) {
        repeaters.removeItemAt(index)
    }

    private fun subscribeToPanelSettings() {
        disposables.addAll(
            ActionBinder.bindPanelCreate(panelSettingsNotifier.itemSubject, ::actionOnPanelCreate),
            ActionBinder.bindPanelUpdate(panelSettingsNotifier.selectionSubject, ::actionOnPanelUpdate)
        )
    }

    private fun subscribeToEntities() {
        val lab = EntityLabs.repeatersLab
        disposables.addAll(
            ActionBinder.bindCreate(lab.createdItems(), ::actionOnSensorCreation),
            ActionBinder.bindUpdate(lab.updatedItems(), ::actionOnSensorUpdate),
            ActionBinder.bindDelete(lab.removedKeys(), ::actionOnSensorDelete)
        )
    }

    private fun resubscribe() {
        // The old subscriptions are ended before the replacement is created, so no stream stays
        // bound twice.
        disposables.dispose()
        disposables = CompositeDisposable()

        subscribeToPanelSettings()
        subscribeToEntities()
    }

    // Changes made while unsubscribed were missed, so the list is loaded again.
    private fun resumeIfDisposed(context: Context) {
        // This is true only after a detach has disposed the subscriptions. The first attach after
        // construction finds them active and skips the reload.
        if (disposables.isDisposed) {
            resubscribe()
            repeaters.clear()
            notifyDataSetChanged()
            loadRepeaters(context)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(windowListener)
        resumeIfDisposed(recyclerView.context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowListener)
        // Disposing here makes the next attach resubscribe and reload.
        disposables.dispose()
    }

    override fun getItemCount(): Int {
        return repeaters.size()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type.
        return 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        repeaters.get(position)?.let {
            bindRepeater(it, holder, actionOnItemTap)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent is passed to inflate for its layout params, but the view is not added to it.
        return SensorViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sensor, parent, false))
    }
}
