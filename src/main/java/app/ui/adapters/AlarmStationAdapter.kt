/*
 * Shows alarm stations in a RecyclerView and passes each tap to the actionOnAlarmStation callback,
 * together with an untinted copy of that row's logo. Stations build up in an internal list through
 * addStations. Each bind fills in the name and a role label with fixed colors, then hands the rest
 * of the per-row work to selectionState along with the shared actionsVisible flag. showActions and
 * hideActions change that flag and rebind every row, so all bound holders get the new value.
 */
package app.ui.adapters

import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import brivator.AlarmStation
import brivator.CompanyRole
import androidx.recyclerview.widget.RecyclerView
import app.auth.AlarmStationNames
import app.network.StationImageLoader
import java.io.Serializable
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor as getColorCompat

class AlarmStationAdapter(
    private val actionOnAlarmStation: (AlarmStation, Drawable?) -> Unit,
    private val columns: Int,
) :
    RecyclerView.Adapter<AlarmStationAdapter.AlarmStationViewHolder>(), Serializable {

    /**
     * Both binding and clicks read this list by position; only addStations and clearStations
     * change it.
     */
    private val stations = mutableListOf<AlarmStation>()

    private val selectionState = StationImageLoader()

    private var actionsVisible = false

    /**
     * Appends after any stations already present instead of replacing them, so a full reload needs
     * clearStations first.
     */
    fun addStations(newAlarmStations: List<AlarmStation>) {
        stations.addAll(newAlarmStations)
        notifyDataSetChanged()
    }

    fun clearStations() {
        stations.clear()
    }

    override fun onBindViewHolder(holder: AlarmStationViewHolder, position: Int) {
        val station = stations[position]

        val context = holder.itemView.context
        holder.nameView.text = AlarmStationNames.getLocalizedName(context, station)

        selectionState.bind(this, holder, station, position, actionsVisible)

        // SERVICE_COMPANY and MONITORING_COMPANY each get their own label; any other role value
        // falls back to the mixed label.
        holder.typeView.text = context.getString(
            when (station.companyRole) {
                CompanyRole.SERVICE_COMPANY -> R.string.feature_company_role_service
                CompanyRole.MONITORING_COMPANY -> R.string.feature_company_role_monitoring
                else -> R.string.feature_company_role_mixed
            }
        )
        holder.typeView.setBackgroundColor(context.getColorCompat(R.color.companyTypeBackground))
        holder.typeView.setTextColor(context.getColorCompat(R.color.companyTypeForeground))

        // The listener captures the position at bind time, and onStationClick uses it to look the
        // station up in the list again when the row is tapped.
        holder.itemView.setOnClickListener { v -> onStationClick(holder, this, position, v) }
    }

    private fun onStationClick(
        holder: AlarmStationViewHolder,
        stationAdapter: AlarmStationAdapter,
        position: Int,
        v: View
    ) {
        // Hand an untinted copy of the logo to the callback
        val originalDrawable = holder.logoView.drawable?.constantState?.newDrawable()?.mutate()
        // mutate() gives the copy its own state, so clearing the filter here leaves the row's own
        // logo untouched; if the ImageView has no drawable, the callback receives null.
        originalDrawable?.clearColorFilter()
        actionOnAlarmStation(stations[position], originalDrawable)
    }

    override fun getItemCount(): Int = stations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmStationViewHolder {
        val metrics = parent.context.resources.displayMetrics
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_alarm_station, parent, false)

        return AlarmStationViewHolder(view, metrics, columns)
    }

    fun showActions() {
        actionsVisible = true
        notifyDataSetChanged()
    }

    fun hideActions() {
        actionsVisible = false
        notifyDataSetChanged()
    }

    class AlarmStationViewHolder(view: View, displayMetrics: DisplayMetrics, spanCount: Int) :
        RecyclerView.ViewHolder(view) {

        val nameView: TextView = view.findViewById(R.id.tvAlarmStationName)
        val typeView: TextView = view.findViewById(R.id.tvAlarmStationType)
        val logoView: ImageView = view.findViewById(R.id.ivAlarmStationLogo)
    }
}
