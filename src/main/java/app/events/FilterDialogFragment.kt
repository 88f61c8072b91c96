/*
 * Shows a dialog where the user picks which event filter options stay on. create() stores the
 * callback and seeds each row's checked flag from the map it is given. MainContent draws one
 * tappable row per option, and each tap swaps that row's item in an observable list, which redraws
 * the dialog. Apply passes a map of every option to its flag to the callback and closes the
 * dialog; Cancel only closes it.
 */
package app.events

import app.events.RequestGetEvents.EventCategory as FilterOption

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import org.dorbezo.mss.R

class FilterDialogFragment : BaseComposeDialogFragment() {

    companion object {
        /**
         * Build the dialog through this method, because actionOnFinish is lateinit and Apply would
         * throw if it were never set. An option missing from filterList keeps its default of true:
         * a map holding only Service=false leaves the other four rows checked.
         */
        fun create(
            filterList: Map<FilterOption, Boolean>,
            actionOnFinish: (Map<FilterOption, Boolean>) -> Unit
        ) =
            FilterDialogFragment().apply {
                this.actionOnFinish = actionOnFinish
                filterState = filterList
                filterItems.replaceAll { it.copy(isChecked = filterList[it.filterOption] ?: it.isChecked) }
            }
    }

    private lateinit var actionOnFinish: (Map<FilterOption, Boolean>) -> Unit
    override fun getDialogTitle(context: Context): String =
        context.getString(R.string.features_filter_events)

    private var filterState: Map<FilterOption, Boolean>? = null

    /**
     * isChecked defaults to true; create() then sets each option as the filter handed to it has it.
     */
    data class Values(val filterOption: FilterOption, val color: Color, val isChecked: Boolean = true)

    /**
     * The list order sets the row order on screen. Being a Compose state list, each replaceAll
     * here makes the rows recompose.
     */
    private var filterItems = mutableStateListOf(
        Values(FilterOption.Support, ThemeColors.colorSilver),
        Values(FilterOption.AlarmsRestores, ThemeColors.colorRubyRed),
        Values(FilterOption.TroubleRestores, ThemeColors.colorSalmon),
        Values(FilterOption.Service, ThemeColors.colorRose),
        Values(FilterOption.ArmDisarm, ThemeColors.colorSand)
    )

    @Composable
    override fun MainContent() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            filterItems.forEach { filterItem ->
                Row(modifier = Modifier.clickable(
                    onClick = {
                        // Toggle the tapped option
                        filterItems.replaceAll {
                            // Values is immutable, so the tapped entry is swapped for a copy with
                            // the flag flipped; every other entry is returned unchanged.
                            if (it.filterOption == filterItem.filterOption) filterItem.copy(
                                isChecked = !filterItem.isChecked
                            ) else it
                        }
                    }
                ), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // With onCheckedChange set to null, the checkbox does not handle taps itself,
                    // so the Row click is the only way to toggle and a tap cannot flip the flag
                    // twice.
                    Checkbox(
                        checked = filterItem.isChecked,
                        onCheckedChange = null,
                        modifier = Modifier.padding(4.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = filterItem.color,
                            uncheckedColor = filterItem.color
                        )
                    )
                    Text(
                        text = stringResource(filterItem.filterOption.nameRes),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
            Spacer(modifier = Modifier.height(32.dp))
            // Apply stays disabled while every option is unchecked, so this button never sends an
            // all-false map.
            ButtonViolet(
                text = stringResource(R.string.base_button_apply),
                enabled = filterItems.any { it.isChecked },
                disabled = false
            ) {
                // The resulting map always holds all five options, checked or not, not just the
                // ones that changed.
                actionOnFinish(filterItems.associate { it.filterOption to it.isChecked })
                dismiss()
            }
            Spacer(modifier = Modifier.height(16.dp))
            ButtonSemiTransparent(
                text = stringResource(R.string.base_button_cancel),
                enabled = true,
                disabled = false
            ) {
                // Cancel leaves actionOnFinish uncalled, so the caller's filter stays as it was.
                dismiss()
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

}
