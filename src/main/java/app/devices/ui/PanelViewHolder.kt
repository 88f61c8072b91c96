/*
 * Holds the views of one panel row: device icon, name, signal, power, battery, tamper, Ethernet,
 * Wi-Fi and SIM type. Each view is looked up once when the holder is built, so binding can set
 * icons and texts without calling findViewById again.
 */
package app.devices.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class PanelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each id must exist in the inflated layout, because these properties are non-null. A missing
     * view fails when the holder is constructed.
     */
    val deviceIcon: ImageView = itemView.findViewById(R.id.deviceIcon)
    val panelNameText: TextView = itemView.findViewById(R.id.tvPanelName)
    val panelSignalIcon: ImageView = itemView.findViewById(R.id.ivPanelSignal)
    val panelSignalText: TextView = itemView.findViewById(R.id.tvPanelSignal)
    val panelPowerIcon: ImageView = itemView.findViewById(R.id.ivPanelPower)
    val panelBatteryIcon: ImageView = itemView.findViewById(R.id.ivPanelBattery)
    val panelBatteryText: TextView = itemView.findViewById(R.id.tvPanelBattery)
    val panelTamperIcon: ImageView = itemView.findViewById(R.id.ivPanelTamper)
    val panelEthernetIcon: ImageView = itemView.findViewById(R.id.ivPanelEthernet)
    val panelWifiIcon: ImageView = itemView.findViewById(R.id.ivPanelWiFi)
    val wifiSymbolText: TextView = itemView.findViewById(R.id.tvWifiSymbol)
    val simTypeText: TextView = itemView.findViewById(R.id.tvSimType)
}
