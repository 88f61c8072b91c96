/*
 * Row holder for RecyclerView that caches its checkBox view and opts out of recycling, so
 * RecyclerView does not reuse it for another row.
 */
package app.adding

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class CheckBoxViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    val checkBox: CheckBox

    init {
        setIsRecyclable(false)
        checkBox = view.findViewById(R.id.checkBox)
    }
}
