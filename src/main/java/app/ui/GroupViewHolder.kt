/*
 * Holds the checkbox of one group row, looked up once at creation, and marks the holder as not
 * recyclable.
 */
package app.ui

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

/**
 * Group view holder.
 */
class GroupViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    val checkBox: CheckBox

    init {
        setIsRecyclable(false)
        checkBox = view.findViewById(R.id.checkBox)
    }

}
