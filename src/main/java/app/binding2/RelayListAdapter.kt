/*
 * Keeps a sorted list of relays for a RecyclerView, with the order and change notices handled by
 * the `SortedList` and its `IndexDiffCallback`. The list starts from `getRelays()` and then
 * follows the relay notifier's create, update and delete streams. Panel-settings streams and
 * several relay events also emit `true` on `panelUpdateSubject` for outside observers. All
 * subscriptions live in one `CompositeDisposable`. It is disposed when the adapter leaves its
 * RecyclerView or the view leaves the window. The next attach then resubscribes and rebuilds the
 * list from scratch, since any notifications sent in between were missed.
 */
package app.binding2

import app.binding2.DeviceViewHolder as SensorViewHolder
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import app.extender.EntityLabs
import app.extender.EntityNotifiers
import app.items.ItemSubjects
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Relay

class RelayListAdapter(
    private val onItemTap: (Entity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is a `var` because a disposed `CompositeDisposable` cannot take new subscriptions, so
     * `resubscribe` swaps in a fresh instance.
     */
    private var disposables = CompositeDisposable()
    private val entityRepository = EntityLabs
    private val panelRepository = EntityNotifiers
    private val panelSettingsSource: ItemSubjects<PanelSettings> = panelRepository.getPanelSettingsNotifier()
    /**
     * A `PublishSubject` does not replay, so observers that subscribe after `init` miss the
     * emissions made by the initial load.
     */
    private val panelUpdateSubject: Subject<Boolean> = PublishSubject.create<Boolean>()
    private val relayList: SortedList<Relay> = SortedList(Relay::class.java, IndexDiffCallback(this))

    private val windowAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            resumeIfDisposed()
        }

        override fun onViewDetachedFromWindow(v: View) {
            disposables.dispose()
        }
    }

    /**
     * Subscriptions are made before the initial load, so notifier events that arrive from then on
     * are handled.
     */
    init {
        resubscribe()
        loadInitialRelays()
    }

    /**
     * This does nothing while subscriptions are live. After a dispose, the list is cleared and
     * reported empty first, so stale rows are dropped before the full reload.
     */
    private fun resumeIfDisposed() {
        if (disposables.isDisposed) {
            resubscribe()
            relayList.clear()
            notifyDataSetChanged()
            loadInitialRelays()
        }
    }

    /**
     * Resuming here as well covers an adapter reattached to a RecyclerView after
     * `onDetachedFromRecyclerView` disposed it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(windowAttachListener)
        resumeIfDisposed()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowAttachListener)
        disposables.dispose()
    }

    private fun actionOnPanelCreate(panelSettings: PanelSettings) {
        panelUpdateSubject.onNext(true)
    }

    private fun actionOnPanelUpdate() {
        // If no settings exist, a default `PanelSettings()` is passed instead. Every panel create
        // or update emits the same `true`.
        actionOnPanelCreate(entityRepository.getPanelSettings() ?: PanelSettings())
    }

    /**
     * Any row with the same relay index is removed before the copy is added, so a relay never
     * appears twice. If `getRelay` returns null, nothing is added, but the panel signal is still
     * emitted.
     */
    private fun actionOnRelayCreation(position: Int) {
        // Replace any existing entry for this relay with a fresh copy
        val newRelay = entityRepository.getRelay(position)?.copy()
        val orderPosition = indexOfRelay(newRelay)
        orderPosition?.let {
            removeRelayListItem(it)
        }
        submitRelay(newRelay)
        // The system tab shows the relay block once this list reports its new row.
        panelUpdateSubject.onNext(true)
    }

    private fun actionOnRelayDelete(position: Int) {
        // `Relay(position)` is built only as a probe for the index comparison in `indexOfRelay`.
        val orderPosition = indexOfRelay(Relay(position))
        orderPosition?.let { removeRelayListItem(it) }
    }

    /**
     * This does the same replace step as creation, but emits no panel signal.
     */
    private fun actionOnRelayUpdate(position: Int) {
        val item = entityRepository.getRelay(position)?.copy()
        val orderPosition = indexOfRelay(item)
        orderPosition?.let {
            removeRelayListItem(it)
        }
        submitRelay(item)
    }

    private fun submitRelay(relay: Relay?) {
        // A null relay is ignored. Each add is followed by a full `notifyDataSetChanged`.
        if (relay != null) {
            relayList.add(relay)
            notifyDataSetChanged()
        }
    }

    private fun bindRelayHolder(entity: Entity, holder: RecyclerView.ViewHolder, actionOnItemTap: (Entity) -> Unit) {
        // The casts hold because `onCreateViewHolder` always returns a `DeviceViewHolder`, and
        // every item comes from `relayList`.
        val relay = entity as Relay
        val viewHolder = holder as SensorViewHolder
        SensorViewHolder.bindRelay(viewHolder, relay, actionOnItemTap)

        // Both branches set the progress bar, the states layout and the text colour, because the
        // holder may have last shown a relay with the other update state.
        if (relay.isBeingUpdated) {
            viewHolder.firmwareProgress.visibility = View.VISIBLE
            viewHolder.statesLayout.visibility = View.GONE
            viewHolder.stateText.setTextColor(viewHolder.itemView.context.getColor(R.color.yellowIssue))
            viewHolder.stateText.setText(R.string.feature_panel_firmware_await_comment)
        } else {
            viewHolder.firmwareProgress.visibility = View.GONE
            viewHolder.statesLayout.visibility = View.VISIBLE
            viewHolder.stateText.setTextColor(viewHolder.itemView.context.getColor(R.color.white))
        }
    }

    private fun loadInitialRelays() {
        // This emits one panel signal per relay. An empty repository emits none.
        entityRepository.getRelays().forEachIndexed { _, relay ->
            submitRelay(relay)
            panelUpdateSubject.onNext(true)
        }
    }

    private fun indexOfRelay(entity: Entity?): Int? {
        // This is a linear scan. It matches on `index` and on the runtime class being exactly
        // `Relay`, so a subclass instance never matches. A null entity, or no match, returns null.
        // For example, a list holding relay indices [1, 4, 7] and a probe with index 4 returns
        // position 1.
        for (index in 0 until relayList.size()) {
            val item = relayList.get(index)
            if (entity != null && item != null) {
                if (entity.index == item.index && Relay::class.java == entity::class.java) {
                    return index
                }
            }
        }
        return null
    }

    private fun removeRelayListItem(position: Int) {
        relayList.removeItemAt(position)
    }

    private fun subscribeToPanelSettings() {
        disposables.addAll(
            ActionBinder.bindPanelCreate(panelSettingsSource.itemSubject, ::actionOnPanelCreate),
            ActionBinder.bindPanelUpdate(panelSettingsSource.selectionSubject, ::actionOnPanelUpdate)
        )
    }

    private fun subscribeToEntityNotifier() {
        val notifier = entityRepository.relaysLab
        disposables.addAll(
            ActionBinder.bindCreate(notifier.createdItems(), ::actionOnRelayCreation),
            ActionBinder.bindUpdate(notifier.updatedItems(), ::actionOnRelayUpdate),
            ActionBinder.bindDelete(notifier.removedKeys(), ::actionOnRelayDelete)
        )
    }

    private fun resubscribe() {
        // The old composite is disposed before it is replaced, so a resubscribe never leaves
        // duplicate listeners running.
        disposables.dispose()
        disposables = CompositeDisposable()
        subscribeToPanelSettings()
        subscribeToEntityNotifier()
    }

    fun getPanelUpdateSubject(): Subject<Boolean> {
        return panelUpdateSubject
    }

    override fun getItemCount(): Int {
        return relayList.size()
    }

    override fun getItemViewType(position: Int): Int {
        // There is one constant view type, so every row is created as the same holder.
        return 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = relayList.get(position)
        // A null item leaves the holder unbound.
        item?.let {
            bindRelayHolder(it, holder, onItemTap)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val side = parent.context
        val layout = SensorViewHolder.layoutId
        // The layout is inflated against `parent` for layout params but not attached, because
        // RecyclerView adds the view itself.
        val view = LayoutInflater.from(side).inflate(layout, parent, false)
        return SensorViewHolder(view)
    }

    companion object RelayListAdapterCompanion
}
