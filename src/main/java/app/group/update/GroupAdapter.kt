/*
 * Shows the groups in EntityLabs.groupsLab as rows with a zero-padded index, a name and a
 * bracketed count of the devices in each group. The created, updated and removed streams of the
 * repository are observed on the main thread, and any event redraws the whole list. These
 * subscriptions share one CompositeDisposable: they start in init, are cleared when the
 * RecyclerView or its window detaches, and restart on reattach only if none are active. A tap on a
 * row passes its group to the callback supplied by the owner.
 */
package app.group.update

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extender.EntityLabs
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Group

/** Adapter that lists [Group] records with their index, name and device count. */
class GroupAdapter(
    actionOnItemClick: (Group) -> Unit,
) : RecyclerView.Adapter<GroupAdapter.GroupViewHolder>() {

    private val repository = EntityLabs.groupsLab

    private val onItemClick: (Group) -> Unit = actionOnItemClick

    /**
     * Holds all three change subscriptions, and an empty set tells the adapter that it must
     * subscribe again.
     */
    private val disposables = CompositeDisposable()

    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // This check stops a second set of subscriptions from piling on top of the first when
            // the window reattaches.
            if (disposables.size() == 0) observeGroupChanges()
        }

        override fun onViewDetachedFromWindow(v: View) {
            disposables.clear()
        }
    }

    init {
        observeGroupChanges()
    }

    /**
     * Any change redraws every row, because rows are read by position from the repository on bind
     * and are not tracked here.
     */
    private fun observeGroupChanges() {
        repository.createdItems()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { notifyDataSetChanged() }
            .addTo(disposables)

        repository.updatedItems()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { notifyDataSetChanged() }
            .addTo(disposables)

        repository.removedKeys()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { notifyDataSetChanged() }
            .addTo(disposables)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnAttachStateChangeListener(windowListener)
        // init has already subscribed by the first attach, so this only resubscribes after an
        // earlier detach cleared the set.
        if (disposables.size() == 0) observeGroupChanges()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnAttachStateChangeListener(windowListener)
        disposables.clear()
    }

    override fun getItemCount(): Int = EntityLabs.groupsLab.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // The row at a position is the repository's element at that position, so this read and
        // getItemCount must see the same collection.
        val group = EntityLabs.groupsLab.elementAt(position)
        holder.nameView.text = formatGroupTitle(holder.itemView.context, group)
        holder.devicesView.text = countDevices(group)
        holder.itemView.setOnClickListener { onItemClick(group.copy()) }
    }

    private fun formatGroupTitle(context: Context, group: Group): CharSequence = with(group) {
        // Pads single-digit indexes: 7 becomes "07", while 12 stays "12".
        val formattedIndex = if (index < 10) "0$index" else index.toString()
        context.getString(R.string.item_group_name, formattedIndex, name)
    }

    private fun countDevices(group: Group): CharSequence {
        val keyboardsCount = EntityLabs.getKeyboards().filter { it.isGroupBelongsToKeyboard(group.index) }.size
        val sensorsCount = EntityLabs.getSensors().filter { it.groupIndex == group.index }.size
        val relaysCount = EntityLabs.getRelays().filter { it.isGroupBelongsToRelay(group.index) }.size
        val zoneExtendersCount = EntityLabs.getZoneExtenders()
            .filter { it.isGroupBelongsToRalveVio(group.index) }.size
        // Adds up the matching keyboards, sensors, relays and zone extenders, so counts of 2, 3, 0
        // and 1 give "(6)".
        return "(${keyboardsCount + sensorsCount + relaysCount + zoneExtendersCount})"
    }

    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView = view.findViewById<TextView>(R.id.tvGroupName)!!
        val devicesView = view.findViewById<TextView>(R.id.tvGroupDevices)!!
    }
}
