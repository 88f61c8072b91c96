/*
 * Shows a list of checkboxes, one per entry of values, optionally preceded by a "select all" row
 * at position 0. All check states live in checkedStates, keyed by entry key, and key 0 holds the
 * select-all state when that row exists. Every toggle first updates the map, then schedules a full
 * rebind on the main thread, then hands the whole map to changesNotifier. Row clicks, as opposed
 * to checkbox toggles, only call onRowClick.
 */
package app.adding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.SettingInfo

class CheckGroupAdapter(
    private val defaultChecked: Boolean,
    private val allowedValues: List<Int>,
    private val changesNotifier: (Map<Int, Boolean>) -> Unit,
    private val values: List<Map.Entry<Int, SettingInfo>>,
    private val hasSelectAll: Boolean
) : RecyclerView.Adapter<CheckBoxViewHolder>() {

    /**
     * A var because onSelectAllToggled swaps in a new map. Earlier receivers of changesNotifier
     * therefore keep the old map while later ones get the new one.
     */
    private var checkedStates = mutableMapOf<Int, Boolean>()
    private var onRowClick: () -> Unit = {}

    init {
        if (hasSelectAll) {
            checkedStates[0] = defaultChecked
        }
        // An entry starts checked if defaultChecked is true or its key is in allowedValues. For
        // example, with defaultChecked false, allowedValues [3] and keys 2 and 3, the map becomes
        // {2=false, 3=true}, while the select-all entry starts at false.
        for (group in values) {
            checkedStates[group.key] = defaultChecked || allowedValues.contains(group.key)
        }
    }

    private fun onSelectAllToggled(compoundButton: CompoundButton?, checked: Boolean) {
        // Every key, including the select-all key 0, takes the new state.
        checkedStates =
            checkedStates.mapValues { checked }.toMutableMap()
        scheduleRefresh()
        changesNotifier(checkedStates)
    }

    /**
     * Posts notifyDataSetChanged to the main thread so the rebind runs later, not inside the
     * checkbox callback that caused it.
     */
    private fun scheduleRefresh() {
        Observable
            .just(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy { notifyDataSetChanged() }
    }

    private fun bindSelectAll(holder: CheckBoxViewHolder) {
        // Clears the listener before setting isChecked, so a recycled holder's old listener does
        // not fire for this programmatic change.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.setText(R.string.base_select_all)
        // A key missing from the map shows as checked.
        holder.checkBox.isChecked = checkedStates[0] ?: true
        holder.checkBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton, b ->
            onSelectAllToggled(
                compoundButton,
                b
            )
        })
        holder.itemView.setOnClickListener(View.OnClickListener { onSelectAllRowClick(it) })
    }

    private fun onSelectAllRowClick(view: View) {
        onRowClick.invoke()
    }

    private fun bindItem(position: Int, holder: CheckBoxViewHolder) {
        // With the select-all row, adapter positions shift by one: position 3 binds values[2].
        val offset = if (hasSelectAll) 1 else 0
        val e = values[position - offset]
        val key = e.key
        val itemName = e.value.localizedName
        holder.itemView.setOnClickListener(View.OnClickListener { onItemRowClick(it) })
        holder.checkBox.text = itemName
        holder.checkBox.isChecked = checkedStates[key] ?: true
        holder.checkBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton, b ->
            onItemChecked(
                e,
                compoundButton,
                b
            )
        })
    }

    private fun onItemRowClick(view: View) {
        onRowClick.invoke()
    }

    private fun onItemChecked(
        group: Map.Entry<Int, SettingInfo>,
        compoundButton: CompoundButton?,
        checked: Boolean
    ) {
        // Unchecking any item also clears select-all.
        if (!checked) {
            if (hasSelectAll) {
                checkedStates[0] = false
            }
        }
        checkedStates[group.key] = checked
        // Counts checked entries without the select-all key. When it reaches values.size,
        // select-all turns on: with 3 entries and 2 checked, checking the third gives 3 == 3.
        val checkedCount = if (hasSelectAll) {
            checkedStates.count { it.key != 0 && it.value }
        } else {
            checkedStates.count { it.value }
        }
        val entriesCount = values.size
        if (checkedCount == entriesCount && hasSelectAll) {
            checkedStates[0] = true
        }
        scheduleRefresh()
        changesNotifier(checkedStates)
    }

    override fun onBindViewHolder(holder: CheckBoxViewHolder, position: Int) {
        // Position 0 is the select-all row only when hasSelectAll is true; otherwise it is
        // values[0].
        if (position == 0 && hasSelectAll) {
            bindSelectAll(holder)
        } else {
            bindItem(position, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckBoxViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_check, parent, false)
        return CheckBoxViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Adds one row for select-all.
        val additionalCount = if (hasSelectAll) 1 else 0
        return values.size + additionalCount
    }

}
