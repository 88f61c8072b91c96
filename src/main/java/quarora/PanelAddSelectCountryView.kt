/*
 * Lets the user pick a country for a panel being added and stores the choice in the view model's
 * selectedCountry state. A read-only outlined field shows the current choice, and its trailing
 * icon opens or closes an inline list. The list is filtered by a search field in a sticky header,
 * and tapping a row writes that country back, closes the list and clears the search. The Continue
 * button stays disabled until a country is set, then routes by panel type: UProxMP panels run an
 * ownership check and go to the add-to-account route, and all other panels go to timezone
 * selection.
 */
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.DeviceType
import app.theme.ThemeColors.colorHaze as textFieldBackground
import commondialogs.ButtonVioletNew
import org.dorbezo.mss.compose.NavigationRoute
import org.dorbezo.mss.R
import brivator.CountryItem
import ixrevia.PanelAddViewModel
import ui.search.SearchField
import androidx.navigation.NavController

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun PanelAddSelectCountryView(
  modifier: Modifier = Modifier,
  navController: NavController,
  viewModel: PanelAddViewModel
) {
  Column(
    modifier = modifier.fillMaxSize().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(32.dp, Alignment.Top),
    horizontalAlignment = Alignment.Start
  ) {

    Text(
      text = stringResource(R.string.feature_panel_binding_select_country_comment),
      style = MaterialTheme.typography.bodyMedium
    )

    // The list starts open only when no country has been chosen yet, so returning with a saved
    // choice shows it closed; rememberSaveable keeps the flag across configuration changes.
    var expanded: Boolean by rememberSaveable { mutableStateOf(viewModel.selectedCountry.value == null) }

    val textFieldColors = ExposedDropdownMenuDefaults.outlinedTextFieldColors(
      errorContainerColor = MaterialTheme.colorScheme.errorContainer,
      selectionColors = TextSelectionColors(
        handleColor = MaterialTheme.colorScheme.secondary,
        backgroundColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.3f)
      ),
      disabledContainerColor = textFieldBackground,
      focusedContainerColor = textFieldBackground,
      unfocusedContainerColor = textFieldBackground,
      focusedTrailingIconColor = MaterialTheme.colorScheme.primary,
      unfocusedTrailingIconColor = MaterialTheme.colorScheme.primary,
      unfocusedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
      disabledBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
      focusedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
      cursorColor = MaterialTheme.colorScheme.primary,
    )

    val context = LocalContext.current

    var searchText by rememberSaveable { mutableStateOf("") }

    // While the view model's countries list is null, a single CountryItem("uk") entry is offered
    // instead, so the list is never built from null.
    var countriesList = viewModel.countries.value ?: listOf<CountryItem>(CountryItem("uk"))
    if (searchText.isNotBlank()) {
      // The match is a case-insensitive substring test on the display string; for example, typing
      // "an" keeps every entry whose text contains "an", "AN" or "An". Text made only of spaces
      // counts as blank and leaves the list unfiltered.
      countriesList = countriesList.filter { it.toDisplayString().contains(searchText, ignoreCase = true) }
    }

    // Focus goes to the country field once the screen is shown
    val (focusRequester) = FocusRequester.createRefs()

    // Keyed on Unit, the focus request runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
      focusRequester.requestFocus()
    }

    Column(
      modifier = Modifier.weight(1f)
    ) {
      // With enabled false and readOnly true, the shown text changes only through selectedCountry,
      // and the list is opened only through the trailing icon.
      OutlinedTextField(
        value = viewModel.selectedCountry.value?.toDisplayString() ?: "",
        onValueChange = { /* readonly */ },
        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        enabled = false,
        readOnly = true,
        label = { Text(stringResource(R.string.feature_panel_binding_select_country)) },
        placeholder = { Text(stringResource(R.string.feature_panel_binding_select_country_hint)) },
        trailingIcon = {
          IconButton(onClick = { expanded = !expanded }){
            ExposedDropdownMenuDefaults.TrailingIcon(
              expanded = expanded
            )
          }
        },
        colors = textFieldColors,
      )

      // The list is drawn inline inside the weight(1f) column, so it fills the space between the
      // field and the button rather than opening as a popup.
      if (expanded) {
        LazyColumn(
          modifier = Modifier.background(MaterialTheme.colorScheme.background)
        ) {
          // As a sticky header, the search field stays pinned at the top while the country rows
          // scroll beneath it.
          stickyHeader {
            SearchField(
              modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
              onChange = { newValue-> searchText = newValue }
            )
          }
          // Rows come from the filtered list, so a search with no matches leaves only the header
          // visible.
          items(countriesList) { country ->
            Column(
              modifier = Modifier
                .fillMaxWidth()
                .clickable{
                  // Selection writes straight into the view model's state, which also enables the
                  // Continue button below.
                  viewModel.selectedCountry.value = country
                  expanded = false
                  // Clearing the search here means the next time the list opens it shows every
                  // country again.
                  searchText = ""
                  },
              verticalArrangement = Arrangement.Center,
              horizontalAlignment = Alignment.Start,
            ) {
              Divider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colorScheme.primary,
                thickness = 0.5.dp
              )
              Text(
                text = country.toDisplayString(),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                style = MaterialTheme.typography.bodyMedium,
              )
            }
          }
        }
      }
    }

    // The button is enabled only once a country is set; both branches navigate with
    // launchSingleTop, so repeated taps do not stack copies of the target screen.
    ButtonVioletNew(
      text = stringResource(R.string.base_button_continue),
      enabled = viewModel.selectedCountry.value != null,
      disabled = false,
      onClick = {
        if (viewModel.getPanelType() == DeviceType.UProxMP) {
          // The ownership check is started before navigating to the add-to-account screen, and it
          // receives the context captured from LocalContext.
          viewModel.checkPanelOwnership(context)
          navController.navigate(NavigationRoute.PanelAddToAccount.toRouteForNavigation()) {
            launchSingleTop = true
          }
        } else {
          navController.navigate(NavigationRoute.PanelAddSelectTimezone.toRouteForNavigation()) {
            launchSingleTop = true
          }
        }
      }
    )
  }
}
