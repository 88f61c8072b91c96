/*
 * A plain RecyclerView holder wrapping a view, with no behavior of its own.
 */
package app.events

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
