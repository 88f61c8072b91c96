/*
 * Shows one RecyclerView row for each zone of the current extender. Each row has an "index | name"
 * title, a group and partition line with the Empty location name coloured, a status-tinted zone
 * icon and an alarm icon. Rows follow one of two modes set by extender.isSpecialWdc. In normal
 * mode the group line is shown and the row is clickable. In special mode the group line and click
 * are dropped and a nested settings list is shown instead. updateZones swaps the extender, reloads
 * the shared zones list sorted by index and rebinds every row.
 */
package app.ui.adapters

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import app.extender.EntityLabs
import app.status.DeviceStatusEvaluator
import app.status.SecurityType as LocationModes
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor as getColorCompat
import org.dorbezo.mss.model.SettingsObject
import org.dorbezo.mss.model.Zone
import org.dorbezo.mss.model.RalveVio
import org.dorbezo.mss.model.RalveVioSettingsProvider

/**
 * zones is kept by reference, so the clear and addAll in updateZones also change the list the
 * caller passed in.
 */
class ZoneAdapter(
    private var extender: RalveVio,
    private var zones: MutableList<Zone>,
    private val onZoneClick: (extIndex: Int, ext: RalveVio) -> Unit,
    private val onSettingClick: (RalveVio, SettingsObject) -> Unit
) : RecyclerView.Adapter<ZoneAdapter.ViewHolder>() {

    /**
     * Only special-mode rows use this provider, to build their nested settings.
     */
    private val settingsProvider = RalveVioSettingsProvider()

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val indexNameView = itemView.findViewById<TextView>(R.id.tvIndexName)
        private val groupInstallationView =
            itemView.findViewById<TextView>(R.id.tvGroupInstallation)
        private val alarmView = itemView.findViewById<ImageView>(R.id.ivZoneAlarmed)
        private val zoneImageView = itemView.findViewById<ImageView>(R.id.ivZoneImage)

        val indexNameText get() = indexNameView
        val groupText get() = groupInstallationView
        val alarmImage get() = alarmView
        val zoneImage get() = zoneImageView
    }

    /**
     * compareValues puts null before any non-null value, so a null zone or null index sorts first.
     */
    internal class ZoneIndexComparator : Comparator<Zone> {
        override fun compare(left: Zone?, right: Zone?): Int = compareValues(left?.index, right?.index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_zone, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val zone = zones[position]
        val context = holder.itemView.context

        // Status is null when getPanelSettings returns null, which also skips the tint step below.
        val indexStatus = EntityLabs.getPanelSettings()?.let { DeviceStatusEvaluator.zoneStatus(zone.index, extender, it) }
        val indexName = buildZoneTitle(context, zone, extender.isSpecialWdc)
        val groupInstallationName = buildGroupTitle(context, zone)
        val indexStatusColor = indexStatus?.let { DeviceIcons.stateColor(it) }

        holder.indexNameText.text = indexName
        // Colours the Empty location name wherever it first appears in the group line. For
        // example, in "Hall | <Empty name>" only the tail is coloured.
        holder.groupText.text = groupInstallationName.colorSubstring(
            context.getString(LocationModes.Empty.nameRes), context.getColorCompat(R.color.yellowIssue)
        )
        holder.groupText.visibility = if (extender.isSpecialWdc) View.GONE else View.VISIBLE

        if (indexStatusColor != null)
            holder.zoneImage.setColorFilter(context.getColorCompat(indexStatusColor))

        // The alarm icon is chosen from the zone state and its status. The grey icon set next
        // overrides it for zones with an Empty location, so that step must stay after this one.
        EntityLabs.getPanelSettings()?.let {
            holder.alarmImage.setImageResource(
                DeviceIcons.alarmIcon(zone.state, DeviceStatusEvaluator.zoneStatus(zone.index, extender, it))
            )
        }
        if (zone.location == LocationModes.Empty)
            holder.alarmImage.setImageResource(R.drawable.ic_device_alarm_grey)

        if (!extender.isSpecialWdc) {
            holder.itemView.setOnClickListener { onItemClick(zone, it) }
        }

        val rvZoneSettings = holder.itemView.findViewById<RecyclerView>(R.id.rvZoneSettings)
        rvZoneSettings.visibility = if (extender.isSpecialWdc) View.VISIBLE else View.GONE

        if (extender.isSpecialWdc) {
            val settings = settingsProvider.getWdcSpecialZoneSettings(context, extender, zone.index)
                .filter { it.getVisibility(extender) }
            // The nested adapter is created on a row's first bind. Later binds of that recycled
            // row reuse it and only pass it new settings.
            if (rvZoneSettings.adapter == null) {
                rvZoneSettings.adapter = SettingsAdapter(extender, settings.toMutableList(), onSettingClick)
            } else {
                val sz = rvZoneSettings.adapter as SettingsAdapter<RalveVio>
                sz.updateSettings(extender, settings)
            }
        }
    }

    override fun getItemCount(): Int = zones.size

    // Colors the first occurrence of [substring] within this text.
    private fun String.colorSubstring(substring: String, color: Int): SpannableString {
        val start = indexOf(substring)
        val spannable = SpannableString(this)
        // indexOf returns -1 when the text is absent, and the text is then returned with no span.
        if (start > -1) {
            spannable.setSpan(
                ForegroundColorSpan(color), start, start + substring.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /**
     * For index 3, the result is "3 | Door" for a zone named Door. A blank name gives the none
     * string, and special mode gives the zone label followed by 3.
     */
    private fun buildZoneTitle(context: Context, zone: Zone, isSpecialWdc: Boolean): String {
        return StringBuilder()
            .append(zone.index).append(" | ")
            .append(
                when {
                    isSpecialWdc -> context.getString(R.string.base_entity_zone) + " " + zone.index
                    zone.name.isNullOrBlank() -> context.getString(R.string.feature_device_name_none)
                    else -> zone.name
                }
            ).toString()
    }

    /**
     * Blank parts are dropped. For example, group "A" with no location gives "A", and both parts
     * blank give "".
     */
    private fun buildGroupTitle(context: Context, zone: Zone): String {
        val groupName = zone.getGroupName(context)
        val partitionName = zone.location?.let { context.getString(it.nameRes) }
        return when {
            groupName.isNullOrBlank() && partitionName.isNullOrBlank() -> ""
            groupName.isNullOrBlank() -> partitionName.toString()
            partitionName.isNullOrBlank() -> groupName.toString()
            else -> "$groupName | $partitionName"
        }
    }

    /**
     * The row view is ignored. Only the zone index and the current extender are passed on.
     */
    private fun onItemClick(zone: Zone, view: View) = onZoneClick(zone.index, extender)

    /**
     * If extender.zones is null, the list stays empty. The whole list is replaced, so every row is
     * rebound.
     */
    fun updateZones(ext: RalveVio) {
        extender = ext
        zones.clear()
        extender.zones?.let { zones.addAll(it.sortedWith(ZoneIndexComparator())) }
        notifyDataSetChanged()
    }
}
