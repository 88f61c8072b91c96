/*
 * Holds the country label TextView, looked up once from the inflated row layout.
 */
package brivator

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById(R.id.tvCountry)
}
