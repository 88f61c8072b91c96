/*
 * Orders entities of one type by index for a SortedList feeding a RecyclerView adapter, matching
 * items by index and runtime class.
 */
package app.binding2

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedListAdapterCallback
import org.dorbezo.mss.model.Entity

class IndexDiffCallback<T: Entity>(adatper: RecyclerView.Adapter<RecyclerView.ViewHolder>) : SortedListAdapterCallback<T>(adatper) {
    override fun areItemsTheSame(item1: T?, item2: T?): Boolean {
        if(item1?.index != item2?.index) return false
        if(item1?.javaClass != item2?.javaClass) return false
        return true
    }

    override fun areContentsTheSame(oldItem: T?, newItem: T?): Boolean {
        // Always false, so re-adding an item already present reports it as changed and the adapter
        // rebinds it.
        return false
    }

    override fun compare(leftItem: T?, rightItem: T?): Int {
        // Nulls sort last.
        if(leftItem == null && rightItem == null) return 0
        if(leftItem == null) return 1
        if(rightItem == null) return -1
        return leftItem.index.compareTo(rightItem.index)
    }
}
