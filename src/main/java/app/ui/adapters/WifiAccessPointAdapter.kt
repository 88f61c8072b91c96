/*
 * Lists scanned access points in a RecyclerView and sends the tapped row's name to the constructor
 * callback. Each row shows the name, a security label, a lock or open signal icon and a mark on
 * the selected point. Entries are kept in a SortedList tied to this adapter, so add, clear and
 * clearSelection reach the view through its callback. Ordering puts the selected point first, then
 * stronger signal, then name ignoring case.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import org.dorbezo.mss.R
import java.util.Locale

class WifiAccessPointAdapter(
    private val onItemClicked: (String) -> Unit
) : RecyclerView.Adapter<WifiAccessPointAdapter.WifiAccessPointViewHolder>() {

    private val sortedList = createSortedList()

    fun add(wifiAccessPoint: WifiAccessPoint) {
        sortedList.add(wifiAccessPoint)
        // The SortedList already reports the insert; this call also redraws every row.
        notifyDataSetChanged()
    }

    fun clear() = sortedList.clear()

    /**
     * Each entry is copied with its selection set to 0. Because selection is part of the order,
     * updateItemAt can move an entry as well as rebind it.
     */
    fun clearSelection() {
        for (i in 0 until sortedList.size()) {
            sortedList.updateItemAt(
                i, sortedList[i].copy(selected = WifiAccessPoint.SelectionState.Unselected.value)
            )
        }
    }

    override fun onBindViewHolder(holder: WifiAccessPointViewHolder, position: Int) {
        val item = sortedList[position]
        holder.nameView.text = item.name
        holder.protectionView.setText(securityLabelRes(item))
        holder.signalView.setImageResource(signalIconRes(item))
        holder.currentView.isVisible = item.isSelected()
        holder.itemView.setOnClickListener { onItemClicked(item.name) }
    }

    @DrawableRes
    private fun signalIconRes(item: WifiAccessPoint): Int = when {
        item.isSecured() && item.signalLevel < -85 -> R.drawable.ic_wifi_lock_0
        item.isSecured() && item.signalLevel < -75 -> R.drawable.ic_wifi_lock_1
        item.isSecured() && item.signalLevel < -65 -> R.drawable.ic_wifi_lock_2
        item.isSecured() && item.signalLevel >= -65 -> R.drawable.ic_wifi_lock_3
        item.isSecured().not() && item.signalLevel < -85 -> R.drawable.ic_wifi_0
        item.isSecured().not() && item.signalLevel < -75 -> R.drawable.ic_wifi_1
        item.isSecured().not() && item.signalLevel < -65 -> R.drawable.ic_wifi_2
        item.isSecured().not() && item.signalLevel >= -65 -> R.drawable.ic_wifi_3
        else -> R.drawable.error_icon
    }

    @StringRes
    private fun securityLabelRes(item: WifiAccessPoint): Int = when {
        item.isSecured() -> R.string.feature_wi_fi_secured
        else -> R.string.feature_wi_fi_unsecured
    }

    private fun createSortedList() =
        SortedList(WifiAccessPoint::class.java, object : SortedListAdapterCallback<WifiAccessPoint>(this) {

            // Selected access point first, then stronger signal, then by name
            override fun compare(item2: WifiAccessPoint?, item1: WifiAccessPoint?): Int = when {
                // Selection only decides the order when exactly one side is selected; two selected
                // points fall through to signal and name. The parameters are named in reverse, so
                // 1 lists item1 first.
                item1?.isSelected() == true && item2?.isSelected() != true -> 1
                item2?.isSelected() == true && item1?.isSelected() != true -> -1
                item1 == null && item2 == null -> 0
                // Null entries sort after non-null ones.
                item1 == null -> 1
                item2 == null -> -1
                // For example, item1 at -60 and item2 at -80 give 1, so the stronger -60 point is
                // listed above.
                item1.signalLevel > item2.signalLevel -> 1
                item1.signalLevel < item2.signalLevel -> -1
                else -> item1.name.lowercase(Locale.getDefault()).compareTo(item2.name.lowercase(Locale.getDefault()))
            }

            override fun areContentsTheSame(oldItem: WifiAccessPoint?, newItem: WifiAccessPoint?): Boolean {
                // Every matched update counts as a content change, so each updateItemAt rebinds
                // its row.
                return false
            }

            override fun areItemsTheSame(item1: WifiAccessPoint?, item2: WifiAccessPoint?): Boolean {
                // Identity is the name alone, and a null item never matches.
                return item1?.name?.equals(item2?.name) == true
            }
        })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = WifiAccessPointViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_access_point, parent, false)
    )

    override fun getItemCount() = sortedList.size()

    class WifiAccessPointViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tvWifiAccessPointName)
        val protectionView: TextView = view.findViewById(R.id.tvWidiAccessPontProtection)
        val signalView: ImageView = view.findViewById(R.id.ivWifiAccessPointSignal)
        val currentView: ImageView = view.findViewById(R.id.ivCurrentWifi)
    }
}
