/*
 * Keeps a RecyclerView list of RalveVio rows in step with the entity store and emits `true` on a
 * public subject whenever panel settings or the row set change. Rows live in a SortedList, and the
 * create, update and delete streams from the store's RalveVio lab edit it by matching on `index`.
 * Subscriptions are held in one CompositeDisposable. Detaching disposes it, and reattaching
 * resubscribes and reloads the whole list from the store, so rows never miss changes made while
 * detached.
 */
package app.binding2

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import app.cache.EntityChanges
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor as getColorCompat
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio

class RalveVioAdapter (private val actionOnItemTap: (entity: Entity) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reassigned by `resubscribe`, because a disposed CompositeDisposable cannot accept new
     * subscriptions.
     */
    private var subscriptions = CompositeDisposable()
    private val store = EntityLabs
    private val panelStore = EntityNotifiers

    private val panelSettingsSource = panelStore.getPanelSettingsNotifier()

    private val extenders = SortedList<RalveVio>(RalveVio::class.java, IndexDiffCallback(this))

    /**
     * A PublishSubject does not replay, so the emissions sent from `init` by
     * `loadInitialExtenders` happen before any caller can reach `observePanelUpdates`. Only later
     * emissions are seen.
     */
    private val panelUpdates: Subject<Boolean> = PublishSubject.create()

    /**
     * The order matters: subscribing first means a store change arriving during the initial load
     * still updates the list.
     */
    init {
        resubscribe()
        loadInitialExtenders()
    }

    private fun actionOnPanelCreate(ps: PanelSettings) {
        panelUpdates.onNext(true)
    }

    private fun actionOnPanelUpdate() {
        // Falls back to a default PanelSettings when the store has none, so the create handler
        // always receives a value.
        actionOnPanelCreate(store.getPanelSettings() ?: PanelSettings())
    }

    private fun actionOnRalveVioCreation(id: Int) {
        // The copy is what the list holds, so later changes to the store's own instance do not
        // alter rows.
        val ralveVio = store.getRalveVio(id)?.copy()

        // Removing any row with the same index first keeps one row per index. Otherwise SortedList
        // could end up holding a second row for the same entity.
        indexOfEntity(ralveVio)?.apply {
            removeAt(this)
        }

        addOrUpdateExtender(ralveVio)
        // The system tab shows the zone-extender block once this list reports its new row.
        panelUpdates.onNext(true)
    }

    private fun actionOnRalveVioDelete(id: Int) {
        // A probe RalveVio built from the id is used only for its `index` in `indexOfEntity`. An
        // unknown id removes nothing.
        indexOfEntity(RalveVio(id))?.apply {
            removeAt(this)
        }
    }

    private fun actionOnRalveVioUpdate(id: Int) {
        val ralveVio = store.getRalveVio(id)?.copy()

        // If the store no longer returns the entity, the old row is still removed and nothing is
        // added back, so the update acts as a delete.
        indexOfEntity(ralveVio)?.apply {
            removeAt(this)
        }

        addOrUpdateExtender(ralveVio)
    }

    private fun addOrUpdateExtender(ralveVio: RalveVio?) {
        ralveVio?.run {
            extenders.add(this)
            // Triggers a full rebind in addition to SortedList's own callbacks.
            notifyDataSetChanged()
        }
    }

    private fun bindHolder(entity: Entity, holder: RecyclerView.ViewHolder, actionOnItemTap: (Entity) -> Unit) {
        val ralveVio = entity as   RalveVio
        DeviceViewHolder.bindRalveVio(holder as DeviceViewHolder, ralveVio, actionOnItemTap)

        // Both branches set every view they touch, so a recycled holder does not keep the progress
        // state of the row it showed before.
        if (ralveVio.isBeingUpdated) {

            holder.run {
                firmwareProgress.visibility = View.VISIBLE

                statesLayout.visibility = View.GONE
                stateText.setTextColor(holder.itemView.context.getColorCompat(R.color.yellowIssue))
                stateText.setText(R.string.feature_panel_firmware_await_comment)
            }
        }
        else {
            holder.run {
                firmwareProgress.visibility = View.GONE

                statesLayout.visibility = View.VISIBLE
                stateText.setTextColor(holder.itemView.context.getColorCompat(R.color.white))
            }
        }
    }

    private fun loadInitialExtenders() {
        val stored = store.getZoneExtenders()

        // Emits once per stored extender. An empty store emits nothing.
        stored.forEach {
            addOrUpdateExtender(it)
            panelUpdates.onNext(true)
        }
    }

    /**
     * Linear scan; it matches on index only when the entity is a RalveVio, and returns null
     * for a null entity or no match.
     */
    private fun indexOfEntity(entity: Entity?): Int? {
        val size = extenders.size()

        for (i in 0 until size) {
            val item = extenders.get(i)

            if (entity != null                  &&
                item != null                    &&
                entity.index == item.index      &&
                RalveVio::class.java == entity::class.java)

                return i
        }

        return null
    }

    private fun removeAt(pos: Int) {
        extenders.removeItemAt(pos)
    }

    private fun subscribeActions() {
        subscriptions.run { this.addAll(
            ActionBinder.bindPanelCreate(panelSettingsSource.itemSubject,    ::actionOnPanelCreate),
            ActionBinder.bindPanelUpdate(panelSettingsSource.selectionSubject, ::actionOnPanelUpdate))}
    }

    private fun resubscribe() {

        // Disposing before replacing stops the old subscriptions, so each store event is not
        // handled twice.
        subscriptions.dispose()
        subscriptions = CompositeDisposable()

        subscribeActions()

        subscribeEntityNotifier()
    }

    @Suppress("UNCHECKED_CAST")
    private fun subscribeEntityNotifier() {
        // The when subject is the fixed class RalveVio, so the zoneExtendersLab branch is the
        // one taken; the unchecked cast to EntityChanges<Int, RalveVio> relies on that.
        val store = when (RalveVio::class) {
            Keyboard::class     -> { this.store.keyboardsLab }
            Sensor::class       -> { this.store.sensorsLab }
            QuariZo::class       -> { this.store.keyFobsLab }
            Repeater::class     -> { this.store.repeatersLab }
            Relay::class        -> { this.store.relaysLab }
            RalveVio::class -> { this.store.zoneExtendersLab }
            Reaction::class     -> { this.store.reactionsLab }
            else                -> {Log.e("EntitiesNotifier", "Trying to get notifier for unsupported entity type!")
                this.store.createLab()}
        } as EntityChanges<Int, RalveVio>

        subscriptions.run { this.addAll(
            ActionBinder.bindCreate(store.createdItems(),   ::actionOnRalveVioCreation),
            ActionBinder.bindUpdate(store.updatedItems(),   ::actionOnRalveVioUpdate),
            ActionBinder.bindDelete(store.removedKeys(), ::actionOnRalveVioDelete))
        }
    }

    /**
     * Returns the subject itself rather than a read-only view.
     */
    fun observePanelUpdates() : Subject<Boolean> {
        return panelUpdates
    }

    private val windowAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            resumeIfDisposed()
        }

        override fun onViewDetachedFromWindow(v: View) {
            // Only disposes here. The list is rebuilt when the view is attached again.
            subscriptions.dispose()
        }
    }

    // Changes made while unsubscribed were missed, so the list is loaded again.
    private fun resumeIfDisposed() {
        // After construction the subscriptions are live, so the first attach does nothing. The
        // reload runs only after a detach has disposed them.
        if (subscriptions.isDisposed) {
            resubscribe()
            // Clearing before the reload stops rows deleted while detached from staying in the
            // list.
            extenders.clear()
            notifyDataSetChanged()
            loadInitialExtenders()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(windowAttachListener)
        resumeIfDisposed()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Removing the listener stops a RecyclerView that is no longer used from resubscribing
        // this adapter on a later window attach.
        recyclerView.removeOnAttachStateChangeListener(windowAttachListener)
        subscriptions.dispose()
    }

    override fun getItemCount(): Int {
        return extenders.size()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same constant type, and `onCreateViewHolder` ignores `viewType`.
        return 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Guards against a null entry, and leaves the holder unbound if one is found.
        extenders.get(position)?.run {
            bindHolder(this, holder, actionOnItemTap)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with attachToRoot false gives the view the parent's layout params,
        // while RecyclerView does the actual attaching.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sensor, parent, false)

        return DeviceViewHolder(view)
    }
}
