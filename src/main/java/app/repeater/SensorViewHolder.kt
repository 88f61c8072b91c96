/*
 * Holds the views of one sensor row, which are looked up by id once when the holder is created.
 * bind fills them from an EntityWithSignalModel each time the adapter binds a position, and sets
 * the tap listener and alpha on the row itself.
 */
package app.repeater

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R
import org.dorbezo.mss.setTextColorRes

class SensorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val deviceIcon :ImageView = view.findViewById(R.id.sensorsDeviceIcon)
    val infoPlace :TextView = view.findViewById(R.id.sensorsInfoPlace)
    val typeView :TextView = view.findViewById(R.id.sensorType)

    val signalLevel :TextView = view.findViewById(R.id.sensorSignalLevel)
    val signalIcon :ImageView = view.findViewById(R.id.sensorSignalIcon)

    val card :ConstraintLayout = view.findViewById(R.id.clCard)

    companion object {
        const val MAX_LEVEL = 8

        /**
         * Устанавливает значения элементов RecyclerView
         * @param entity EntityWithSignalModel
         * @param sensorViewHolder SensorViewHolder
         */
        fun bind(sensorViewHolder: SensorViewHolder, entity: EntityWithSignalModel, actionOnItemTap: (Int) -> Unit) {
            sensorViewHolder.infoPlace.apply {
                // A null or blank title shows the placeholder string in orange; any other title is
                // shown as is, in white.
                if (entity.title.isNullOrBlank()) {
                    setText(R.string.feature_device_name_none)
                    setTextColorRes(R.color.orange)
                } else {
                    text = entity.title
                    setTextColorRes(R.color.white)
                }
            }
            sensorViewHolder.deviceIcon.setImageDrawable(entity.deviceDrawable)
            sensorViewHolder.typeView.text = entity.description

            entity.signalIcon?.let { sensorViewHolder.signalIcon.setImageResource(it) }
            // visibilitySignal is used as a View visibility constant, so its default of 0 leaves
            // the icon visible.
            sensorViewHolder.signalIcon.visibility = entity.visibilitySignal

            sensorViewHolder.signalLevel.text = entity.signalValue

            // A null cardBackground clears the background, so a recycled card does not keep the
            // previous row's background.
            if (entity.cardBackground != null) sensorViewHolder.card.setBackgroundResource(entity.cardBackground)
            else sensorViewHolder.card.background = null
            // The tap reports the entity's index, not the adapter position.
            sensorViewHolder.itemView.setOnClickListener { actionOnItemTap(entity.index) }
            sensorViewHolder.itemView.alpha = entity.alpha
        }
    }
}
