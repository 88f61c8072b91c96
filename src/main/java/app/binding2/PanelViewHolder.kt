/*
 * Holds the views of one item_panel row and fills them from a PanelSettings. bindPanel lives on
 * the companion and takes the holder, so all binding happens in one call. It sets both the content
 * and the visibility of the views on every call. One status from DeviceStatusEvaluator feeds the
 * device, battery, power and tamper icons. User actions go back through three callbacks: the
 * entity for a tap on the row, the seconds left for a tap on the time and the new state for the
 * switch.
 */
package app.binding2

import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import app.auth.PanelInfo
import app.status.DeviceStatusEvaluator
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.setTextColorRes

/**
 * The panel row at the top of the device list: name, state icons and the engineer mode switch
 * with its remaining time.
 */
class PanelViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val deviceIcon: ImageView = view.findViewById(R.id.deviceIcon)
    val panelNameText: TextView = view.findViewById(R.id.tvPanelName)
    val panelSignalIcon: ImageView = view.findViewById(R.id.ivPanelSignal)
    val panelPowerIcon: ImageView = view.findViewById(R.id.ivPanelPower)
    val panelBatteryIcon: ImageView = view.findViewById(R.id.ivPanelBattery)
    val panelBatteryText: TextView = view.findViewById(R.id.tvPanelBattery)
    val panelTamperIcon: ImageView = view.findViewById(R.id.ivPanelTamper)
    val engineerModeLayout: View = view.findViewById(R.id.clEngineerMode)
    val engineerModeSwitch: SwitchCompat = view.findViewById(R.id.swEngineerMode)
    val engineerTimeText: TextView = view.findViewById(R.id.tvEngineerModeTime)

    companion object {
        // The layout this holder expects. Its ids must match the findViewById calls above, or a
        // null lands in a non-null property and construction fails.
        val layoutId = R.layout.item_panel

        /**
         * A tap on the row opens the panel; a tap on the remaining time passes the seconds left,
         * and the switch passes its new state. The engineer row shows only for panels that report
         * the engineer mode flag.
         */
        fun bindPanel(
            holder: PanelViewHolder,
            panelSetting: PanelSettings,
            entityClickListener: (Entity) -> Unit,
            onDelayedTap: (Long) -> Unit,
            onToggleChange: (Boolean) -> Unit
        ) {
            val context = holder.itemView.context
            // Computed once, so every icon below reflects the same state.
            val state = DeviceStatusEvaluator.panelStatus(panelSetting)

            // A null, empty or whitespace-only name shows the no-name text in orange. Both
            // branches set the colour because a recycled row may still be orange from an earlier
            // bind.
            if (panelSetting.name.isNullOrBlank()) {
                holder.panelNameText.setTextColorRes(R.color.orange)
                holder.panelNameText.setText(R.string.feature_device_name_none)
            } else {
                holder.panelNameText.setTextColorRes(R.color.white)
                holder.panelNameText.text = panelSetting.buildName(context)
            }
            holder.deviceIcon.setImageDrawable(DeviceIcons.deviceIconByState(context, panelSetting.type, state))
            // Shows the level of whichever SIM is the main card; with isSim1MainCard false, sim2's
            // level is shown.
            holder.panelSignalIcon.setImageResource(
                if (panelSetting.isSim1MainCard) panelSetting.sim1LevelImageRes else panelSetting.sim2LevelImageRes
            )
            holder.panelBatteryIcon.setImageDrawable(
                DeviceIcons.batteryStatusIcon(context, panelSetting.batteryCapacity, panelSetting.batteryState, state)
            )
            holder.panelBatteryText.text = context.getString(R.string.all_value_percent, panelSetting.batteryCapacity)
            // Shown only when power is not normal, though its image is set either way.
            holder.panelPowerIcon.visibility = if (panelSetting.isNormalPower) View.GONE else View.VISIBLE
            holder.panelPowerIcon.setImageResource(DeviceIcons.powerIconRes(panelSetting.power, state))
            // Shown only while isAlarmOrBusy holds for the tamper value.
            holder.panelTamperIcon.visibility = if (PanelInfo.isAlarmOrBusy(panelSetting.tamper)) View.VISIBLE else View.GONE
            holder.panelTamperIcon.setImageResource(DeviceIcons.tamperIcon(panelSetting.tamper, state))
            holder.itemView.setOnClickListener { entityClickListener(panelSetting) }

            // Hides the whole engineer row for panels without the toggle, whatever the mode state.
            holder.engineerModeLayout.visibility =
                if (panelSetting.isEngineeringModeToggleSupported) View.VISIBLE else View.GONE
            // The listener is detached while the state is set, so binding does not send a change.
            holder.engineerModeSwitch.setOnCheckedChangeListener(null)
            holder.engineerModeSwitch.isChecked = panelSetting.isEngineeringModeOn
            holder.engineerModeSwitch.setOnCheckedChangeListener { _, checked -> onToggleChange(checked) }
            // A missing time counts as 0, which formatElapsedTime shows as 00:00; 125 seconds
            // becomes 02:05.
            val secondsLeft = panelSetting.engineerModeSecondsLeft ?: 0L
            holder.engineerTimeText.visibility = if (panelSetting.isEngineeringModeOn) View.VISIBLE else View.GONE
            holder.engineerTimeText.text = DateUtils.formatElapsedTime(secondsLeft)
            // The value is captured at bind time, so a tap passes the seconds from the last bind,
            // not a live countdown.
            holder.engineerTimeText.setOnClickListener { onDelayedTap(secondsLeft) }
        }
    }
}
