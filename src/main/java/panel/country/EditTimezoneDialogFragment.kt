/*
 * Shows a searchable list of panel time zones and saves the one the user picks. The view model is
 * fetched in onViewCreated, before the base call runs, and MainContent then reads its zone pairs.
 * The list is filtered by the search text, the chosen row gets a check mark, and Save is enabled
 * only when the choice is non-blank and differs from the stored zone. Saving shows a processing
 * window, sends the new name through the view model, and then moves to the success or fail window,
 * where the fail window's retry repeats the same save.
 */
package panel.country

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import app.extender.EntityLabs
import app.panel.settings.PanelSettingsViewModel
import org.dorbezo.mss.R
import org.dorbezo.mss.model.PanelSettings
import ui.search.SearchField

class EditTimezoneDialogFragment : BaseComposeDialogFragment() {

    private lateinit var viewModel: PanelSettingsViewModel

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_time_zone_name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment through ViewModelProvider(this).
        viewModel = ViewModelProvider(this)[PanelSettingsViewModel::class.java]
        super.onViewCreated(view, savedInstanceState)
    }

    @Composable
    override fun MainContent() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // rememberSaveable keeps the pick across configuration changes. It starts from the
            // stored zone, which may be null.
            var selectedZone by rememberSaveable { mutableStateOf(loadSavedZone()) }
            var filterText by rememberSaveable { mutableStateOf("") }
            val allZones = viewModel.timeZones
            // Matches the search text case-insensitively against both parts joined by a space. For
            // example, "lin" matches a pair whose first part contains it, and "n B" can match
            // across the space.
            val listZones = if (filterText.isBlank()) allZones.toList() else {
                allZones.filter { "${it.first} ${it.second}".contains(filterText, ignoreCase = true) }
                    .toList()
            }
            // indexOfFirst gives -1 when the selected zone is filtered out, which is coerced to 0.
            // A null selection also starts at 0.
            val startItem = selectedZone?.let { selected ->
                listZones.indexOfFirst { it.first == selected }.coerceAtLeast(0)
            } ?: 0
            // remember has no key, so the list state is built once from the first startItem. Later
            // filter or selection changes do not scroll the list.
            var scrollState by remember { mutableStateOf(LazyListState(startItem)) }
            // loadSavedZone is read on every recomposition. Clearing the selection, or reselecting
            // the stored zone, disables Save.
            val isSaveEnabled = !selectedZone.isNullOrBlank() && selectedZone != loadSavedZone()

            SearchField(
                onChange = { filterText = it }
            )
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                state = scrollState
            ) {
                // Every row draws its own top divider. A bottom divider is added only when the
                // filtered list has exactly one row.
                items(listZones) { zone ->
                    TimezoneView(
                        text = "${zone.first} ${zone.second}",
                        selected = selectedZone == zone.first,
                        showDivider = listZones.size == 1,
                        // Tapping the selected zone again clears the selection
                        onClick = { selectedZone = if (selectedZone == zone.first) null else zone.first }
                    )
                }
            }
            ButtonViolet(
                text = stringResource(R.string.base_button_save),
                enabled = isSaveEnabled,
                disabled = false,
                onClick = { saveZone(selectedZone ?: "") }
            )
            ButtonSemiTransparent(
                text = stringResource(R.string.base_button_cancel),
                enabled = true,
                disabled = false,
                onClick = { dismissDialog() }
            )
        }
    }

    @Composable
    private fun TimezoneView(
        modifier: Modifier = Modifier,
        text: String,
        selected: Boolean,
        showDivider: Boolean,
        onClick: () -> Unit
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clickable { onClick() }
        ) {
            // The top divider is drawn on every row, so adjacent rows share one visible line
            // between them.
            Divider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp
                )
                if (selected) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
            if (showDivider) {
                Divider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface)
            }
        }
    }

    /**
     * Returns null when no panel settings are loaded or when the loaded settings have no zone
     * name.
     */
    private fun loadSavedZone(): String? {
        return EntityLabs.getPanelSettings()?.timeZoneName
    }

    private fun saveZone(timeZoneName: String) {
        // Switches to the processing window before the request starts, so the user sees progress
        // while it runs.
        changeToProcessingWindow()
        // The request object sets only timeZoneName, and every other PanelSettings field keeps its
        // default. On failure, the retry lambda calls saveZone again with the same name, which
        // shows the processing window once more.
        viewModel.updatePanelSettings(
            PanelSettings(timeZoneName = timeZoneName),
            ::changeToSuccessWindow,
            { error -> changeToFailWindow({ saveZone(timeZoneName) }, error) }
        )
    }
}
