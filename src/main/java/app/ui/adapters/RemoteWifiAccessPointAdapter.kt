/*
 * Shows remotely reported access points in a RecyclerView and passes the tapped row's name to the
 * constructor callback. Each row shows the name, a signal icon and a current-network label. Rows
 * live in a SortedList whose callback is bound to this adapter, so replaceAll and clear notify the
 * view themselves. Order comes from the comparator: selected point first, then stronger signal,
 * then name ignoring case.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import app.extender.EntityLabs
import org.dorbezo.mss.R
import java.util.Locale

class RemoteWifiAccessPointAdapter(
    private val onItemClicked: (String) -> Unit
) : RecyclerView.Adapter<RemoteWifiAccessPointAdapter.RemoteWifiAccessPointViewHolder>() {

    private val sortedList = createSortedList()

    fun replaceAll(list: List<WifiRemoteAccessPoint>) {
        // Old and new entries are matched by name, so a point whose name stays the same is updated
        // in place rather than removed and re-inserted.
        sortedList.replaceAll(list)
    }

    fun clear() = sortedList.clear()

    override fun onBindViewHolder(holder: RemoteWifiAccessPointViewHolder, position: Int) {
        val item = sortedList[position]
        holder.nameView.text = item.name
        // The label is shown only for the selected point, and only while panel settings exist and
        // report a Wi-Fi connection; null settings hide it.
        holder.currentView.isVisible = item.selected && (EntityLabs.getPanelSettings()?.isConnectedToWifi == true)
        holder.signalView.setImageResource(signalIconRes(item))
        holder.itemView.setOnClickListener { onItemClicked(item.name) }
    }

    @DrawableRes
    private fun signalIconRes(item: WifiRemoteAccessPoint): Int = when {
        item.signalLevel < -85 -> R.drawable.ic_wifi_0_green
        item.signalLevel < -75 -> R.drawable.ic_wifi_1_green
        item.signalLevel < -65 -> R.drawable.ic_wifi_2_green
        item.signalLevel >= -65 -> R.drawable.ic_wifi_3_green
        else -> R.drawable.error_icon
    }

    private fun createSortedList() =
        SortedList(WifiRemoteAccessPoint::class.java, object : SortedListAdapterCallback<WifiRemoteAccessPoint>(this) {

            // Selected access point first, then stronger signal, then by name
            override fun compare(item2: WifiRemoteAccessPoint?, item1: WifiRemoteAccessPoint?): Int = when {
                item1?.selected == true -> 1
                item2?.selected == true -> -1
                item1 == null && item2 == null -> 0
                item1 == null -> 1
                item2 == null -> -1
                // The parameters are named in reverse, so 1 lists item1 first: item1 at -60
                // against item2 at -80 gives 1, putting the stronger point above.
                item1.signalLevel > item2.signalLevel -> 1
                item1.signalLevel < item2.signalLevel -> -1
                else -> item1.name.lowercase(Locale.getDefault()).compareTo(item2.name.lowercase(Locale.getDefault()))
            }

            override fun areContentsTheSame(oldItem: WifiRemoteAccessPoint?, newItem: WifiRemoteAccessPoint?): Boolean {
                // Returning false makes every matched item count as changed, so each replaceAll
                // rebinds all surviving rows.
                return false
            }

            override fun areItemsTheSame(item1: WifiRemoteAccessPoint?, item2: WifiRemoteAccessPoint?): Boolean {
                return item1?.name?.equals(item2?.name) == true
            }
        })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RemoteWifiAccessPointViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_remote_wifi_access_point, parent, false)
    )

    override fun getItemCount() = sortedList.size()

    class RemoteWifiAccessPointViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tvWifiAccessPointName)
        val signalView: ImageView = view.findViewById(R.id.ivWifiAccessPointSignal)
        val currentView: TextView = view.findViewById(R.id.tvIsCurrentAccessPoint)
    }
}
