/*
 * Lists the settings of one entity as rows and forwards taps to actionOnClick along with the
 * current entity. Each row's appearance and clickability come from its SettingsObject and the
 * entity: isCurrentlyEditable dims the row and gates clicks, and getLocalizedValue supplies the
 * displayed value. updateSettings swaps in a new entity and new settings, then rebinds all rows.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.SettingType
import org.dorbezo.mss.model.SettingsObject
import org.dorbezo.mss.setTextColorRes

class SettingsAdapter<T : Entity>(
    private var entity: T,
    private var settings: MutableList<SettingsObject>,
    private val actionOnClick: (T, SettingsObject) -> Unit
) : RecyclerView.Adapter<SettingsAdapter.SettingViewHolder>(), Serializable {

    class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bottomLineView: ImageView = view.findViewById(R.id.ivEditFieldLineBottom)
        val nameView: TextView = view.findViewById(R.id.tvEditFieldName)
        val valueView: TextView = view.findViewById(R.id.tvEditFieldValue)
        val iconView: ImageView = view.findViewById(R.id.ivEditFieldIcon)

        /**
         * Rows never show a top divider, so each row's bottom divider is the only line between it
         * and the next row.
         */
        init {
            view.findViewById<ImageView>(R.id.ivEditFieldLineTop).visibility = View.GONE
        }
    }

    fun updateSettings(entity: T, settings: List<SettingsObject>) {
        this.entity = entity
        // Clears and refills the list passed to the constructor in place, so a list the caller
        // still holds changes as well.
        this.settings.clear()
        this.settings.addAll(settings)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        // Only the last row hides its divider; with 3 settings, position 2 has none while
        // positions 0 and 1 show it.
        if (position == settings.lastIndex) {
            holder.bottomLineView.visibility = View.GONE
        } else {
            holder.bottomLineView.visibility = View.VISIBLE
        }

        val setting = settings[position]

        // Rows that are not editable are drawn at half opacity; onSettingClick checks the same
        // predicate again at tap time, against whatever entity is held then.
        holder.itemView.alpha = if (setting.isCurrentlyEditable.invoke(entity)) 1.0f else 0.5f

        holder.nameView.text = setting.title
        holder.valueView.text = setting.getLocalizedValue(entity)
        holder.valueView.setTextColorRes(setting.valueColor ?: R.color.violetLight)
        holder.nameView.setTextColorRes(setting.titleColor ?: R.color.white)

        if (setting.type == SettingType.Special) {
            holder.iconView.setImageResource(R.drawable.ic_settings_violet)
        }

        holder.itemView.setOnClickListener { v ->
            onSettingClick(
                setting,
                v
            )
        }
    }

    private fun onSettingClick(setting: SettingsObject, view: View) {
        if (setting.isCurrentlyEditable.invoke(entity)) {
            actionOnClick(entity, setting)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_edit_field, parent, false)
        return SettingViewHolder(view)
    }

    override fun getItemCount(): Int = settings.size
}
