/*
 * Shows a fixed list of countries as rows, reports a tapped country through onCountrySelected and
 * shows the last tapped row in bold. The selection is kept as an adapter position, and each tap
 * rebinds every row so that the previously bold row goes back to normal.
 */
package brivator

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class CountryAdapter(
    private val countries: List<CountryItem>,
    private val onCountrySelected: (CountryItem) -> Unit
) : RecyclerView.Adapter<CountryViewHolder>() {

    /**
     * Null until the first tap, so at first every row is shown in the normal typeface.
     */
    private var selectedPosition: Int? = null

    override fun onBindViewHolder(
        holder: CountryViewHolder,
        position: Int
    ) {
        // Reads the holder's adapterPosition rather than the position argument, and the click
        // listener uses the same value.
        val item = countries[holder.adapterPosition]
        with(holder) {
            label.text = item.toDisplayString()

            itemView.setOnClickListener {
                selectedPosition = adapterPosition
                onCountrySelected(item)
                // A full rebind is needed so the row that was selected before also gets redrawn in
                // the normal typeface.
                notifyDataSetChanged()
            }

            // Only the row whose position equals selectedPosition is bold; the null case and every
            // other row get the default typeface.
            when (selectedPosition) {
                null -> {
                    label.typeface = Typeface.DEFAULT
                }

                adapterPosition -> {
                    label.typeface = Typeface.DEFAULT_BOLD
                }

                else -> {
                    label.typeface = Typeface.DEFAULT
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CountryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_country_alarm_station, parent, false)
        return CountryViewHolder(view)
    }

    override fun getItemCount(): Int = countries.size
}
