/*
 * Holds the views of one sensor row: icons and texts for bypass, battery, signal, place, type,
 * state, relay, opened, alarm and temperature. Each view is looked up once when the holder is
 * built.
 */
package app.devices.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class SensorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * PanelViewHolder uses the same deviceIcon id, so both row layouts must contain it. Every
     * property here is non-null, so any id missing from the layout fails when the holder is
     * created.
     */
    val deviceIcon: ImageView = itemView.findViewById(R.id.deviceIcon)
    val bypassedIcon: ImageView = itemView.findViewById(R.id.ivSensorBypassed)
    val sensorBatteryIcon: ImageView = itemView.findViewById(R.id.sensorsDeviceBattery)
    val sensorBatteryText: TextView = itemView.findViewById(R.id.tvSensorBattery)
    val signalIcon: ImageView = itemView.findViewById(R.id.sensorSignalIcon)
    val signalLevelText: TextView = itemView.findViewById(R.id.sensorSignalLevel)
    val placeText: TextView = itemView.findViewById(R.id.sensorsInfoPlace)
    val typeText: TextView = itemView.findViewById(R.id.sensorType)
    val stateText: TextView = itemView.findViewById(R.id.sensorState)
    val relayStateIcon: ImageView = itemView.findViewById(R.id.relaysRelayState)
    val openedIcon: ImageView = itemView.findViewById(R.id.sensorsDeviceOpened)
    val alarmedIcon: ImageView = itemView.findViewById(R.id.sensorsDeviceAlarmed)
    val temperatureText: TextView = itemView.findViewById(R.id.tvSensorTemperature)
    val temperatureIcon: ImageView = itemView.findViewById(R.id.ivSensorTemperature)
}
