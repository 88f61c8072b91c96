/*
 * Shows a checkbox list of groups, with an optional "select all" row at position 0, and reports
 * the full selection map to changesNotifier after every change. selections maps group index to
 * checked state, and key 0 holds the select-all row when showAllOption is set. Checking or
 * unchecking a group keeps the select-all entry in step: unchecking any group clears it, and
 * checking the last unchecked group sets it. A tap on a row runs the callback given to
 * setOnAction. Every redraw is posted to the main thread through notifyDataSetChangedOnMain.
 */
package app.ui

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extender.EntityLabs
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.core.Observable
import org.dorbezo.mss.R
import org.dorbezo.mss.getColor as getColorCompat
import org.dorbezo.mss.model.Group

/**
 * Group check adapter.
 */
class GroupCheckAdapter(
    private val singleSelection: Boolean,
    private val allowedGroup: List<Int>,
    private val userIndex: Int? = null,
    private val filteredGroups: List<Group>,
    private val changesNotifier: (Map<Int, Boolean>) -> Unit,
    private val showAllOption: Boolean = true
) : RecyclerView.Adapter<GroupViewHolder>() {

    private var selections: MutableMap<Int, Boolean> = mutableMapOf()
    private var onAction: () -> Unit = {}


    /**
     * In single-selection mode every entry starts checked, otherwise only groups listed in
     * allowedGroup. For example, singleSelection false, allowedGroup [2] and groups 1 and 2 give
     * {0=false, 1=false, 2=true}.
     */
    init {
        if (showAllOption) {
            selections[0] = singleSelection
        }

        filteredGroups.forEach { group ->
            selections[group.index] = singleSelection || allowedGroup.contains(group.index)
        }
    }


    override fun getItemCount(): Int {
        // Adds one extra row for the select-all entry when it is shown.
        return filteredGroups.size + if (showAllOption) 1 else 0
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        when {
            (position == 0) && showAllOption -> bindSelectAll(holder)
            else -> bindGroup(position, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_group_check, parent, false)
        return GroupViewHolder(view)
    }


    fun setOnAction(action: () -> Unit) {
        this.onAction = { action() }
    }


    private fun onSelectAllChanged(checkBox: CompoundButton, isChecked: Boolean) {
        when {
            // Replaces the map with every key, key 0 included, set to the new state.
            isChecked -> selections = selections.mapValues { true }.toMutableMap()

            else -> selections = selections.mapValues { false }.toMutableMap()
        }

        notifyDataSetChangedOnMain()
        changesNotifier(selections)
    }

    private fun onSelectAllClick(view: View) {
        onAction()
    }

    private fun onGroupClick(view: View) {
        onAction()
    }

    private fun onGroupChecked(group: Group, checkBox: CompoundButton, isChecked: Boolean) {
        // Unchecking any single group always clears the select-all entry.
        if (!isChecked && showAllOption) {
            selections[0] = false
        }

        selections[group.index] = isChecked

        // When showAllOption is set, key 0 is excluded so that only real groups are counted.
        val checkedSize = when {
            showAllOption -> selections
                .filter { it.key != 0 }
                .filter { it.value }
                .count { it.value }

            else -> selections
                .filter { it.value }
                .count { it.value }
        }

        // Re-checks select-all once every group is checked. For example, with 3 groups and 2
        // already checked, checking the third gives checkedSize 3, which equals the group count.
        if ((checkedSize == filteredGroups.size) && showAllOption) {
            selections[0] = true
        }

        notifyDataSetChangedOnMain()
        changesNotifier(selections)
    }

    /**
     * True when some key fob in keyFobsLab belongs to userIndex, is in single mode and points at
     * this group's index.
     */
    private fun isGroupAssigned(group: Group) = when {
        EntityLabs.keyFobsLab.entityMap.isEmpty() -> {
            false
        }

        else -> EntityLabs.keyFobsLab.entityMap.any {
            (it.value.userIndex == userIndex) && it.value.isInSingleMode
                    && (it.value.groupIndex == group.index)
        }
    }


    /**
     * Emits one value observed on the Android main thread, so notifyDataSetChanged runs there
     * whatever thread triggered the change.
     */
    private fun notifyDataSetChangedOnMain() {
        val observable = Observable.just(true)
            .observeOn(AppSchedulers.mainThread())
        observable.subscribeBy {
            notifyDataSetChanged()
        }
    }

    private fun bindSelectAll(holder: GroupViewHolder) {
        // Detaches the old listener first, so setting isChecked below does not fire
        // onSelectAllChanged during binding.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.setText(R.string.base_select_all)
        // A missing key 0 is shown as checked.
        holder.checkBox.isChecked = selections[0] ?: true

        holder.checkBox.setOnCheckedChangeListener { checkBox, isChecked ->
            onSelectAllChanged(checkBox, isChecked)
        }

        holder.itemView.setOnClickListener {
            onSelectAllClick(it)
        }
    }

    private fun bindGroup(position: Int, holder: GroupViewHolder) {
        val context = holder.itemView.context
        // Shifts by one when the select-all row occupies position 0. For example, position 1 maps
        // to filteredGroups[0].
        val group = filteredGroups[position - if (showAllOption) 1 else 0]
        val groupIndex = group.index
        val hasKeyBindings = isGroupAssigned(group)
        val groupNameString = group.buildGroupName(context)

        when {
            hasKeyBindings.not() -> {
                holder.checkBox.text = groupNameString
            }

            else -> {
                // The label is wrapped in parentheses and appended to the name. For example, name
                // "A" and label "X" give "A(X)".
                val assignedString = "(${context.getString(R.string.feature_quarizo_assigned)})"
                val combinedString = "$groupNameString$assignedString"

                val spannable = SpannableString(combinedString)

                spannable.setSpan(
                    ForegroundColorSpan(Color.WHITE),
                    0,
                    groupNameString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Starts one character after the name and ends one before the end, which skips
                // both parentheses. For "A(X)" the span covers only index 2, the "X".
                spannable.setSpan(
                    ForegroundColorSpan(context.getColorCompat(R.color.orange)),
                    groupNameString.length + 1,
                    combinedString.length - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                holder.checkBox.setText(spannable, TextView.BufferType.SPANNABLE)
            }
        }

        holder.itemView.setOnClickListener {
            onGroupClick(it)
        }

        // A group missing from selections is shown as checked.
        holder.checkBox.isChecked = selections[groupIndex] ?: true

        holder.checkBox.setOnCheckedChangeListener { checkBox, isChecked ->
            onGroupChecked(group, checkBox, isChecked)
        }
    }

}
