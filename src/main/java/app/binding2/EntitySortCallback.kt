/*
 * Orders mixed entities for a SortedList backing a RecyclerView adapter. Panel settings come
 * first. Groups, keyboards and sensors follow, arranged by group index, with each group followed
 * by its keyboards and then its sensors. compare picks a helper by the left item's type, and that
 * helper branches on the right item's type. A sensor with no group index is placed as if in group
 * 0. For example, group 2, a keyboard in group 2, a sensor in group 2 and a sensor in group 3 sort
 * in that order.
 */
package app.binding2

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedListAdapterCallback
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Sensor

class EntitySortCallback(adatper: RecyclerView.Adapter<RecyclerView.ViewHolder>) : SortedListAdapterCallback<Entity>(adatper) {
    override fun areItemsTheSame(item1: Entity?, item2: Entity?): Boolean {
        // Identity is index plus runtime class, so a sensor and a group that share index 1 stay
        // separate entries.
        if (item1?.index != item2?.index) return false
        if (item1?.javaClass != item2?.javaClass) return false
        return true
    }

    override fun areContentsTheSame(oldItem: Entity?, newItem: Entity?): Boolean {
        // Always reporting different contents makes SortedList signal a change when an item
        // already present is added again, so the adapter rebinds it.
        return false
    }

    override fun compare(leftItem: Entity?, rightItem: Entity?): Int {

        // Nulls sort after every non-null item.
        if (leftItem == null && rightItem == null) return 0
        if (rightItem == null) return -1
        if (leftItem == null) return 1

        // All panel settings compare equal to each other and precede every other entity.
        if (leftItem is PanelSettings && rightItem is PanelSettings) return 0
        if (leftItem is PanelSettings && rightItem !is PanelSettings) return -1
        if (leftItem !is PanelSettings && rightItem is PanelSettings) return 1

        if (leftItem is Sensor) {
            return compareSensorEntity(leftItem, rightItem)
        }
        if (leftItem is Group) {
            return compareGroupEntity(leftItem, rightItem)
        }
        if (leftItem is Keyboard) {
            return compareKeyboardEntity(leftItem, rightItem)
        }
        // Entities of any other type compare by index only against their own class. Mixed classes
        // return 0.
        var compareResult = 0
        if (leftItem.javaClass == rightItem.javaClass) {
            compareResult = leftItem.index.compareTo(rightItem.index)
        }
        return compareResult
    }

    private fun compareSensorEntity(leftItem: Sensor, rightItem: Entity): Int {
        val rightGroup = rightItem is Group
        if (rightItem is Sensor) {
            // Sensors in the same group, including two with no group, are ordered by index.
            if (!rightGroup && leftItem.groupIndex == rightItem.groupIndex) {
                return leftItem.index.compareTo(rightItem.index)
            }
            if (!rightGroup && leftItem.groupIndex != rightItem.groupIndex) {
                // A null group index on either side counts as 0, and sensors that then share a
                // group are ordered by index.
                return (leftItem.groupIndex ?: 0).compareTo(rightItem.groupIndex ?: 0).takeIf { it != 0 }
                    ?: leftItem.index.compareTo(rightItem.index)
            }
        }

        // A sensor sorts after its own group. Otherwise its group index, with null taken as 0, is
        // weighed against the group's index.
        if (leftItem.groupIndex != null && rightGroup && leftItem.groupIndex == rightItem.index) {
            return 1
        }
        if (rightGroup) {
            return (leftItem.groupIndex ?: 0).compareTo(rightItem.index)
        }

        val rightKeyboard = rightItem is Keyboard
        // A sensor sorts after a keyboard of its group, matching the -1 that compareKeyboardEntity
        // returns for the reverse order.
        if (leftItem.groupIndex != null && leftItem.groupIndex == (rightItem as? Keyboard)?.groupIndexBelong) {
            return 1
        }
        if (rightKeyboard)
            return (leftItem.groupIndex ?: 0).compareTo((rightItem as Keyboard).groupIndexBelong)

        return leftItem.index.compareTo(rightItem.index)
    }

    private fun compareKeyboardEntity(leftItem: Keyboard, rightItem: Entity): Int {
        val rightKeyboard = rightItem is Keyboard
        if (rightKeyboard && leftItem.groupIndexBelong == (rightItem as Keyboard).groupIndexBelong) {
            return leftItem.index.compareTo(rightItem.index)
        }
        if (rightKeyboard) {
            return leftItem.groupIndexBelong.compareTo((rightItem as Keyboard).groupIndexBelong)
        }
        if (rightItem is Group && leftItem.groupIndexBelong == rightItem.index) {
            return 1
        }
        if (rightItem is Group) {
            return leftItem.groupIndexBelong.compareTo(rightItem.index)
        }
        if (rightItem is Sensor) {
            if (leftItem.groupIndexBelong == rightItem.groupIndex) {
                return -1
            }
        }
        if (rightItem is Sensor) {
            return leftItem.groupIndexBelong.compareTo(rightItem.groupIndex ?: 0)
        }
        return leftItem.index.compareTo(rightItem.index)
    }

    private fun compareGroupEntity(leftItem: Group, rightItem: Entity): Int {
        val rightKeyboard = rightItem is Keyboard
        // A group precedes each keyboard and sensor belonging to it. Other items are ordered by
        // the group's index against their group index.
        if (rightKeyboard && leftItem.index == (rightItem as Keyboard).groupIndexBelong) {
            return -1
        }
        if (rightKeyboard) {
            return leftItem.index.compareTo((rightItem as Keyboard).groupIndexBelong)
        }
        if (rightItem is Sensor) {
            if (leftItem.index == rightItem.groupIndex) {
                return -1
            }
        }
        if (rightItem is Sensor) {
            return leftItem.index.compareTo(rightItem.groupIndex ?: 0)
        }
        return leftItem.index.compareTo(rightItem.index)
    }

}
