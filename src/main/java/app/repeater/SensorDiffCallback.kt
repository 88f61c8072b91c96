/*
 * Tells the SortedList in SensorAdapter how to order rows and detect changes, and forwards the
 * resulting updates to that adapter through SortedListAdapterCallback.
 */
package app.repeater

import androidx.recyclerview.widget.SortedListAdapterCallback

class SensorDiffCallback(adatper: SensorAdapter) : SortedListAdapterCallback<EntityWithSignalModel?>(adatper) {
    // совпадают, если объекты равны целиком
    override fun areContentsTheSame(item1: EntityWithSignalModel?, item2: EntityWithSignalModel?): Boolean {
        return item1 != null && item1 == item2
    }

    // совпадают, если равны индекс и тип
    override fun areItemsTheSame(item1: EntityWithSignalModel?, item2: EntityWithSignalModel?): Boolean {
        // Two nulls also count as the same item, because both safe calls yield null.
        return item1?.index == item2?.index && item1?.type == item2?.type
    }

    override fun compare(item1: EntityWithSignalModel?, item2: EntityWithSignalModel?): Int {
        if (item1 == null && item2 == null) return 0
        // в конец, если есть ссылки на null
        if (item1 == null) return 1
        if (item2 == null) return -1
        if (item1::class == item2::class) {
            // Rows sort by ascending index, so index 2 comes before index 5; the type field plays
            // no part in ordering.
            return item1.index.compareTo(item2.index)
        }
        return 0
    }
}
