package quarora

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import commondialogs.ButtonVioletNew
import app.theme.ThemeColors
import ixrevia.PanelAddViewModel
import ixrevia.TimeZoneData
import ui.search.SearchField
import org.dorbezo.mss.R
import org.dorbezo.mss.compose.NavigationRoute

/**
 * Composable step where the user picks a time zone from the view model's list, narrowed to the
 * selected country's code when any zone matches it and otherwise showing every zone. A read-only
 * field shows the chosen name, and its trailing icon toggles a list below it with a pinned search
 * field. Continue is enabled only once a zone is selected; it then calls checkPanelOwnership and
 * navigates to the add-to-account route.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PanelAddSelectTimeZoneView(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: PanelAddViewModel
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.feature_set_time_zone_name),
            style = MaterialTheme.typography.bodyMedium
        )

        // Captured once per composition; the LaunchedEffect below sees the value from its first
        // composition, while the Continue button reads the live value again.
        val selectedTimeZone = viewModel.selectedTimeZone.value

        var isCountryMatched = true
        // With no country selected, each zone's code is compared against null.
        var timeZones: Collection<TimeZoneData> = viewModel.timeZones.filter {
            it.countryCode == viewModel.selectedCountry.value?.countryCode
        }
        // Fall back to every time zone when none belongs to the selected country
        if (timeZones.isEmpty()) {
            timeZones = viewModel.timeZones.toList()
            // Marks the fallback so the picker starts closed instead of open.
            isCountryMatched = false
        }

        // The initializer runs only on first composition, or state is restored after recreation,
        // so later changes to isCountryMatched neither open nor close the picker.
        var isTimeZonePickerOpen by rememberSaveable {
            mutableStateOf(isCountryMatched)
        }

        var query by rememberSaveable { mutableStateOf("") }
        // Search narrows whichever list was chosen above, ignoring case; for example, "ber" keeps
        // "Europe/Berlin" and drops "Europe/Paris".
        if (query.isNotBlank()) {
            timeZones = timeZones.filter { it.name.contains(query, true) }
        }

        // Destructuring takes a single requester, which is attached to the text field below.
        val (focusRequester) = FocusRequester.createRefs()

        // Keyed on Unit, so this runs once when the screen enters composition, using the list and
        // selection captured then. If nothing is selected yet and exactly one candidate remains,
        // that zone is chosen and the picker closes. For example, a country with one zone skips
        // the list. A country with two zones leaves both to pick from.
        LaunchedEffect(Unit) {
            if (selectedTimeZone == null && timeZones.size == 1) {
                viewModel.selectedTimeZone.value = timeZones.single()
                isTimeZonePickerOpen = false
            }
            focusRequester.freeFocus()
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // An empty string lets the label and placeholder show until a zone is chosen.
            val text = selectedTimeZone?.name ?: ""
            // Read-only with an ignored onValueChange, so the field only shows the choice; the
            // list is the only way to change it.
            TextField(
                value = text,
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                readOnly = true,
                label = {
                    Text(text = stringResource(id = R.string.feature_set_time_zone_name))
                },
                placeholder = {
                    Text(text = stringResource(id = R.string.feature_set_time_zone_name))
                },
                trailingIcon = {
                    IconButton(onClick = {
                        isTimeZonePickerOpen = !isTimeZonePickerOpen
                    }) {
                        // The arrow's direction follows the open state.
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTimeZonePickerOpen)
                    }
                },
                colors = ExposedDropdownMenuDefaults.textFieldColors(
                    errorContainerColor = MaterialTheme.colorScheme.background,
                    selectionColors = TextSelectionColors(
                        handleColor = MaterialTheme.colorScheme.primary,
                        backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                    ),
                    disabledContainerColor = ThemeColors.colorHaze,
                    focusedContainerColor = ThemeColors.colorHaze,
                    unfocusedContainerColor = ThemeColors.colorHaze,
                    focusedTrailingIconColor = MaterialTheme.colorScheme.outline,
                    unfocusedTrailingIconColor = MaterialTheme.colorScheme.outline,
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.7f),
                    disabledIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.7f),
                    focusedIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.7f),
                    cursorColor = MaterialTheme.colorScheme.outline
                )
            )

            // The list sits inside the weighted column, so it fills only the height left above the
            // Continue button.
            if (isTimeZonePickerOpen) {
                LazyColumn(
                    Modifier
                        .background(MaterialTheme.colorScheme.surface)
                ) {
                    // The search header stays pinned while the zones scroll under it. Each edit
                    // updates query, and recomposition re-filters the list.
                    stickyHeader {
                        SearchField(
                            Modifier
                                .background(MaterialTheme.colorScheme.surface)
                                .padding(16.dp)
                        ) {
                            query = it
                        }
                    }
                    // Converted because timeZones is typed as a Collection, and this items
                    // overload takes a List.
                    items(timeZones.toList()) { item ->
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    viewModel.selectedTimeZone.value = item
                                    isTimeZonePickerOpen = false
                                    // Clearing the query means the list shows all candidates the
                                    // next time it is opened.
                                    query = ""
                                },
                            verticalArrangement = Arrangement.Center
                        ) {
                            Divider(
                                modifier = Modifier.padding(horizontal = 16.dp),
                                color = MaterialTheme.colorScheme.outline,
                                thickness = 0.5.dp
                            )

                            Text(
                                text = item.name,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                style = MaterialTheme.typography.bodyMedium
                            )

                        }
                    }
                }
            }
        }

        val context = LocalContext.current
        ButtonVioletNew(
            text = stringResource(id = R.string.base_button_continue),
            enabled = viewModel.selectedTimeZone.value != null,
            disabled = false
        ) {
            viewModel.checkPanelOwnership(context)
            // launchSingleTop keeps repeated taps from stacking another copy of the destination
            // when it is already on top.
            navController.navigate(NavigationRoute.PanelAddToAccount.toRouteForNavigation()) {
                launchSingleTop = true
            }
        }
    }
}
