/*
 * Fills one recycled group header row with the group's name, an arm-state icon and a warning icon,
 * and sets its tap handler. `bind` is the only entry point; it calls one helper for each view, and
 * each helper sets every property it touches on both branches. That matters because a holder may
 * still carry the previous group's state. A group with `isFakeIndex` hides both icons and gets no
 * tap listener. Both icon helpers read the panel settings on every bind, and they treat missing
 * settings as an inactive panel.
 */
package app.binding2

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import app.events.EventTextBuilder
import app.extender.EntityLabs
import app.status.DeviceStatusEvaluator
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group

class GroupHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var nameView: TextView = view.findViewById(R.id.tvGroupHeaderName)
        private set
    var armStateView: ImageView = view.findViewById(R.id.ivGroupHeaderArmState)
        private set
    var issuesView: ImageView = view.findViewById(R.id.ivGroupHeaderIssues)
        private set

    companion object {
        val layoutId = R.layout.item_group_header

        /**
         * Calls the helpers in this order: name, arm state, issues, then the click listener. The
         * helpers do not depend on each other, so the order only sets how the row is filled.
         */
        fun bind(viewHolder: GroupHeaderViewHolder, group: Group, actionOnItemTap: (Entity) -> Unit) {
            val context = viewHolder.itemView.context

            viewHolder.nameView.text = formatGroupName(context, group)

            bindArmState(viewHolder, group)
            bindIssues(viewHolder, group)
            setItemClickListener(group, viewHolder, actionOnItemTap)
        }

        private fun formatGroupName(context: Context, group: Group): String {
            // A null or blank name falls back to a label built from the index alone. Otherwise
            // index 3 with name "Garage" is shown as "3 | Garage".
            return if (group.name.isNullOrBlank()) {
                EventTextBuilder.getGroupLabel(context, group.index)
            } else {
                "${group.index} | ${group.name}"
            }
        }

        private fun bindArmState(
            viewHolder: GroupHeaderViewHolder,
            group: Group
        ) {
            viewHolder.armStateView.visibility = if (group.isFakeIndex) View.GONE else View.VISIBLE
            // When `getPanelSettings()` returns null, `?: false` treats the panel as inactive.
            // That inactive value then picks both the arm image and the tint.
            val isPanelActive = EntityLabs.getPanelSettings()?.isPanelActive ?: false
            val stateImage = group.getArmImage(isPanelActive)
            // The tint is grey when the panel is inactive. When the panel is active, it is
            // redFilter if `hasGsmConnection(group.state)` is true and plain white if not.
            val colorId = if (!isPanelActive) {
                ContextCompat.getColor(viewHolder.itemView.context, R.color.greyDevice)
            } else {
                if (DeviceIcons.hasGsmConnection(group.state))
                    ContextCompat.getColor(viewHolder.itemView.context, R.color.redFilter)
                else Color.White.toArgb()
            }
            viewHolder.armStateView.setColorFilter(colorId)
            viewHolder.armStateView.setImageResource(stateImage)
        }

        private fun bindIssues(
            viewHolder: GroupHeaderViewHolder,
            group: Group
        ) {
            // The icon is hidden when the group has no problem entities or is a fake index. The
            // drawable below is still set either way, so a later visible bind shows the right
            // colour.
            viewHolder.issuesView.visibility = if (DeviceStatusEvaluator.getGroupProblemEntities(group).isEmpty() || group.isFakeIndex) View.GONE else View.VISIBLE
            val isPanelActive = EntityLabs.getPanelSettings()?.isPanelActive ?: false
            val drawableId = if (isPanelActive) R.drawable.ic_warning_orange else R.drawable.ic_warning_grey
            viewHolder.issuesView.setImageResource(drawableId)
        }

        private fun setItemClickListener(group: Group, viewHolder: GroupHeaderViewHolder, actionOnItemTap: (Entity) -> Unit) {
            if (!group.isFakeIndex) {
                viewHolder.itemView.setOnClickListener { onItemTapped(actionOnItemTap, group, it) }
            } else {
                // The listener is cleared explicitly because a recycled holder would otherwise
                // keep a listener that opens a previously bound group.
                viewHolder.itemView.setOnClickListener(null)
            }
        }

        private fun onItemTapped(actionOnItemTap: (Entity) -> Unit, item: Entity, view: View) {
            actionOnItemTap(item)
        }
    }

}
