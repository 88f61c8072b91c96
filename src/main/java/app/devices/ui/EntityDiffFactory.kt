/*
 * Builds a SortedList of Entity that drives a RecyclerView adapter. Its callback both orders the
 * items and forwards insert, remove, move and change events to the adapter. createEntityDiffer
 * fills the list with DeviceStatusEvaluator's problem entities right away, so the adapter is
 * notified of them as soon as the list exists.
 */
package app.devices.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import app.status.DeviceStatusEvaluator
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Sensor

object EntityDiffFactory {

    private fun createDiffer(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): SortedList<Entity> {
        return SortedList(
            Entity::class.java,
            EntityDiffCallback(adapter)
        )
    }

    fun createEntityDiffer(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): SortedList<Entity> {
        val differ = createDiffer(adapter)
        differ.addAll(DeviceStatusEvaluator.getProblemEntities())
        return differ
    }

    class EntityDiffCallback(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) :
        SortedListAdapterCallback<Entity>(adapter) {

        override fun areItemsTheSame(a: Entity?, b: Entity?): Boolean {
            // Identity is index plus concrete class, so a keyboard and a sensor that share an
            // index stay separate rows.
            return a?.index == b?.index && a?.javaClass == b?.javaClass
        }

        /**
         * Always false, so any update to a matching item sends a change notification and rebinds
         * the row.
         */
        override fun areContentsTheSame(a: Entity?, b: Entity?): Boolean = false

        // Panel settings first, keyboards before sensors, key fobs last; nulls go to the end.
        override fun compare(a: Entity?, b: Entity?): Int {
            if (a == null) {
                return if (b == null) 0 else 1
            }
            if (b == null) {
                return -1
            }
            if (a.javaClass == b.javaClass) {
                // Within one class, items sort by index, so sensors 2 and 7 keep that order.
                return a.index.compareTo(b.index)
            }
            return when {
                a is PanelSettings -> -1
                b is PanelSettings -> 1
                a is Sensor && b is Keyboard -> 1
                a is Keyboard && b is Sensor -> -1
                a is QuariZo -> 1
                b is QuariZo -> -1
                else -> 0
            }
        }
    }
}
