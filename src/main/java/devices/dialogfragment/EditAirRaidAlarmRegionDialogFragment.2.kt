/*
 * Shows a dialog where the user either turns off the siren on air raid alarms or picks the region
 * it follows, then sends that choice to the panel. valueState carries the choice through the UI:
 * -1 or 0 means off, null means on with no region picked yet, -2 is a local test region, and other
 * numbers are region ids from the server. Picking a state fetches its details, whose child regions
 * fill the district list, and a district's details fill the community list; each pick becomes the
 * current value. Saving first listens for a failure reply and for a settings update, then sends
 * PanelSettings over the WebSocket; success dismisses the dialog, while a failure or a timeout
 * shows a retry window.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.adding.EditPanelFragment
import app.auth.AuthorizedUser
import app.extender.EntityLabs as Labs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.network2.ApiProvider as ApiClients
import app.theme.ThemeColors.colorAmber as WarningColor
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonViolet as ButtonVioletButton
import commondialogs.CancelButton
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.ReactionActions
import org.dorbezo.mss.model.RegionType
import org.dorbezo.mss.model.RegionViewModel
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.WebSocketResponse
import java.util.concurrent.TimeUnit

/**
 * The arguments hold the saved value, which is the baseline for "has changes". valueState holds
 * the user's unsaved choice, and the composables read it and write it.
 */
class EditAirRaidAlarmRegionDialogFragment : BaseComposeDialogFragment() {

    /** Kept in the arguments, so a dialog recreated by the system keeps its baseline; -1 without them. */
    private val selectedValue: Int
        get() = arguments?.getInt("value", -1) ?: -1
    /**
     * Meanings of the values: null is siren on with no region yet, -1 or 0 is off, -2 is the test
     * region, and anything else is a region id. A write here triggers recomposition, because
     * MainContent reads this state.
     */
    private val valueState = mutableStateOf<Int?>(null)

    companion object {
        // The value is stored under "value", the same key that selectedValue reads back.
        fun newInstance(value: Int) = EditAirRaidAlarmRegionDialogFragment().apply {
            arguments = Bundle().apply { putInt("value", value) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This resets the choice to the saved baseline each time the view is built. It runs before
        // super so that the first composition already sees it.
        valueState.value = selectedValue
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getDialogTitle(context: Context): String = context.getString(R.string.feature_air_raid_alarms_title)

    @Composable
    override fun MainContent() {
        // Reading valueState.value here makes the whole dialog recompose whenever a radio button
        // or a dropdown changes the value.
        MainContent(valueState.value)
    }

    @Composable
    private fun MainContent(value: Int?) {
        // -1 and 0 mean the siren is off; any other value (or none yet) means it is on
        val isSiren = value != -1 && value != 0

        // With the siren on, the dropdowns make the content taller, so the column fills the height
        // and scrolls. With the siren off, it only wraps its short content.
        Column(
            modifier = (if (isSiren) Modifier.fillMaxHeight().verticalScroll(rememberScrollState())
            else Modifier.wrapContentHeight()).fillMaxWidth()
        ) {
            Text(
                text = stringResource(R.string.feature_info_settings_siren_on_air_raid_alarms),
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(16.dp))

            Column(
                modifier = (if (isSiren) Modifier.weight(1f, fill = false)
                else Modifier.wrapContentHeight()).fillMaxWidth()
            ) {
                // Choosing off always writes -1, even when the saved value was 0, so the saved
                // value sent for off is -1.
                RadioButtonWithHint(
                    selected = value == -1 || value == 0,
                    name = stringResource(R.string.feature_indication_state_siren_off),
                    onClick = { valueState.value = -1 }
                )
                // While the siren is off, a click writes null, which shows the region area with
                // nothing chosen. While it is on, the click does nothing, so a chosen region is
                // not lost.
                RadioButtonWithHint(
                    selected = isSiren,
                    name = stringResource(R.string.feature_violation_strategy_state_enabled),
                    onClick = { if (!isSiren) valueState.value = null }
                )
                if (isSiren) {
                    // The area reports each picked state, district or community id. An id that is
                    // not a number is reported as null, which leaves Save disabled.
                    RegionSelectionArea(value) { valueState.value = it }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }

            // null never counts as a change, so Save stays disabled until a region is picked.
            // Example: saved 12, user picks off, -1 ≠ 12 gives true. Saved 12, user picks region
            // 12 again gives false.
            val hasChanges = value != null && value != selectedValue
            // The warning is only for switching to off; a region change keeps those relays
            // working.
            if (hasChanges && value == -1) {
                // Relays that react to air raid alarms stop working once the siren is switched off
                val relayNames = Labs.getRelays()
                    .filter { relay: Relay -> relay.reaction == ReactionActions.AirRaidAlarms.value }
                    .map { it.buildName(LocalContext.current) }
                // The text appears only when at least one relay is set to the AirRaidAlarms
                // reaction.
                if (relayNames.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.feature_air_raid_alarms_active_relay_warning) + "\n" +
                                relayNames.joinToString("\n"),
                        modifier = Modifier.fillMaxWidth().weight(1f, fill = false)
                            .verticalScroll(rememberScrollState()),
                        color = WarningColor,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
            // The click checks hasChanges and the null case again, so value can be passed on as a
            // plain Int.
            ButtonVioletButton(
                text = stringResource(R.string.base_button_save),
                enabled = hasChanges,
                disabled = false,
                onClick = { if (hasChanges && value != null) saveIndication(value) }
            )

            Spacer(modifier = Modifier.height(16.dp))
            // Cancel only dismisses the dialog, and nothing is sent to the panel.
            CancelButton(
                text = stringResource(R.string.base_button_cancel),
                enabled = true,
                disabled = false,
                onClick = { dismiss() }
            )
        }
    }

    /**
     * Three cascading dropdowns: state, then district, then community. Each level's list is null
     * until it is fetched, so null (not loaded) and an empty list (no children) lead to different
     * visibility. All of this state is remembered, so it is lost when the siren is switched off
     * and this area leaves composition.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun RegionSelectionArea(value: Int?, onValueChange: (Int?) -> Unit) {
        val selectedDistrict = remember { mutableStateOf<RegionViewModel?>(null) }
        val selectedCommunity = remember { mutableStateOf<RegionViewModel?>(null) }
        val states = remember { mutableStateOf<List<RegionViewModel>?>(null) }
        val districts = remember { mutableStateOf<List<RegionViewModel>?>(null) }
        val communities = remember { mutableStateOf<List<RegionViewModel>?>(null) }

        val statesExpanded = remember { mutableStateOf(false) }
        val districtsExpanded = remember { mutableStateOf(false) }
        val communitiesExpanded = remember { mutableStateOf(false) }

        // Without a region yet the list of states is requested and shown right away
        val selectedState = remember {
            // The remember block runs only on the first composition. So when the area opens with
            // no region, the state list is requested once and the menu starts expanded.
            if (value == null) {
                loadRegions { states.value = it }
                statesExpanded.value = true
            }
            mutableStateOf<RegionViewModel?>(null)
        }

        // Picking a district clears the community level and makes the district id the current
        // value, so a district alone can be saved. Its details then fill the community list. A
        // non-numeric id skips the fetch, so the community list stays null.
        val onDistrictSelected: (RegionViewModel) -> Unit = { district ->
            selectedDistrict.value = district
            selectedCommunity.value = null
            communities.value = null
            onValueChange(district.regionId?.toIntOrNull())
            district.regionId?.toIntOrNull()?.let { id -> fetchRegionDetails(id) { communities.value = it.regionChildIds } }
        }

        // Picking a state clears every lower level before fetching, so names and lists from an
        // earlier state never stay next to the new one.
        val onStateSelected: (RegionViewModel) -> Unit = { state ->
            selectedState.value = state
            selectedDistrict.value = null
            selectedCommunity.value = null
            districts.value = null
            communities.value = null
            onValueChange(state.regionId?.toIntOrNull())
            state.regionId?.toIntOrNull()?.let { id -> fetchRegionDetails(id) { districts.value = it.regionChildIds } }
        }

        // The dialog opened with a saved id but nothing is shown for it yet, so the region is
        // looked up and shown in the state field whatever its level is. The lower fields stay
        // empty.
        if (value != null && selectedState.value == null) {
            fetchRegionById(value) { region ->
                selectedState.value = region
                selectedDistrict.value = null
                selectedCommunity.value = null
            }
        }

        val textColor = MaterialTheme.colorScheme.onSurface
        // Every part of the field uses the theme's onSurface color on a transparent background, so
        // the dropdowns look the same whether focused or not.
        val colors = ExposedDropdownMenuDefaults.textFieldColors(
            textColor = textColor,
            backgroundColor = Color.Transparent,
            cursorColor = textColor,
            focusedIndicatorColor = textColor,
            unfocusedIndicatorColor = textColor,
            disabledIndicatorColor = textColor,
            leadingIconColor = textColor,
            trailingIconColor = textColor,
            focusedTrailingIconColor = textColor,
            disabledTrailingIconColor = textColor,
            focusedLabelColor = textColor,
            unfocusedLabelColor = textColor,
            placeholderColor = textColor,
            disabledPlaceholderColor = textColor
        )

        // The state list is loaded lazily on open if it is still null, for example after an
        // earlier request failed, since errors leave it null.
        ExposedDropdownMenuBox(
            expanded = statesExpanded.value,
            onExpandedChange = {
                statesExpanded.value = !statesExpanded.value
                if (statesExpanded.value && states.value == null) {
                    loadRegions { states.value = it }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
        ) {
            // The field is read-only and only shows the chosen name; the text can change only
            // through the menu.
            TextField(
                value = selectedState.value?.regionName.orEmpty(),
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = statesExpanded.value) },
                colors = colors
            )
            ExposedDropdownMenu(
                expanded = statesExpanded.value,
                onDismissRequest = { statesExpanded.value = false }
            ) {
                // The menu closes before the cascade runs, so the next composition already shows
                // it closed while the district request is running.
                states.value.orEmpty().forEach { state ->
                    DropdownMenuItem(onClick = {
                        statesExpanded.value = false
                        onStateSelected(state)
                    }) {
                        Text(text = state.regionName.orEmpty())
                    }
                }
            }
        }

        val state = selectedState.value
        val districtList = districts.value
        // The district box shows as an empty placeholder before any state is picked, and with its
        // list once a state has children. After a state is picked, the box stays hidden while the
        // list is null (loading) or empty. Example: the state's details return no regionChildIds,
        // so the box disappears.
        if (state == null || (districtList != null && districtList.isNotEmpty())) {
            ExposedDropdownMenuBox(
                expanded = districtsExpanded.value,
                onExpandedChange = {
                    districtsExpanded.value = !districtsExpanded.value
                    val current = selectedState.value
                    if (districtsExpanded.value && districts.value == null && current != null) {
                        onStateSelected(current)
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
            ) {
                TextField(
                    value = selectedDistrict.value?.regionName.orEmpty(),
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = true,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = districtsExpanded.value) },
                    colors = colors
                )
                ExposedDropdownMenu(
                    expanded = districtsExpanded.value,
                    onDismissRequest = { districtsExpanded.value = false }
                ) {
                    // Each item shows the district name, or an empty text when the name is null.
                    districts.value.orEmpty().forEach { district ->
                        DropdownMenuItem(onClick = {
                            districtsExpanded.value = false
                            onDistrictSelected(district)
                        }) {
                            Text(text = district.regionName.orEmpty())
                        }
                    }
                }
            }
        }

        // For the test region (-2), the community dropdown is replaced by a warning. The district
        // box is already hidden for -2, because its local region never loads any children.
        if (value != -2) {
            val communityList = communities.value
            // Same rule as for districts, keyed on the state: once a state is picked, communities
            // stay hidden until a district's children arrive and are not empty.
            if (selectedState.value == null || (communityList != null && communityList.isNotEmpty())) {
                ExposedDropdownMenuBox(
                    expanded = communitiesExpanded.value,
                    onExpandedChange = {
                        communitiesExpanded.value = !communitiesExpanded.value
                        val current = selectedDistrict.value
                        if (communitiesExpanded.value && communities.value == null && current != null) {
                            onDistrictSelected(current)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)
                ) {
                    TextField(
                        value = selectedCommunity.value?.regionName.orEmpty(),
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = communitiesExpanded.value)
                        },
                        colors = colors
                    )
                    ExposedDropdownMenu(
                        expanded = communitiesExpanded.value,
                        onDismissRequest = { communitiesExpanded.value = false }
                    ) {
                        // Picking a community makes its id the current value, the most specific
                        // level there is.
                        communities.value.orEmpty().forEach { community ->
                            DropdownMenuItem(onClick = {
                                communitiesExpanded.value = false
                                selectedCommunity.value = community
                                onValueChange(community.regionId?.toIntOrNull())
                            }) {
                                Text(text = community.regionName.orEmpty())
                            }
                        }
                    }
                }
            }
        } else {
            // The warning for the test region is shown in the same amber color as the relay
            // warning.
            Text(
                text = stringResource(R.string.feature_air_raid_alarms_test_region_warning),
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                color = WarningColor,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    private fun saveIndication(value: Int) {
        // Only airRaidAlarmRegionId is set, and the command sent to the panel is built from this settings
        // object.
        handleEntity(PanelSettings(airRaidAlarmRegionId = value))
    }

    /**
     * Ids -1 and 0 mean off, so they are not looked up. The request runs on the io scheduler and
     * fails after 20 seconds without an answer. The result comes back on the main thread, where it
     * can write Compose state. Errors and a missing body or result are ignored, so the lower list
     * stays null.
     */
    private fun fetchRegionDetails(id: Int, onResult: (RegionViewModel) -> Unit) {
        if (id != -1 && id != 0) {
            AuthorizedUser.requireToken { token ->
                val request = ApiClients.createPanelNodeApi().getRegion(
                    token, id, EditPanelFragment.regionFields
                )
                    .subscribeOn(Schedulers.io())
                    .timeout(20, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                // Adding the subscription to disposables makes it end together with the fragment's
                // other subscriptions.
                disposables.add(request.subscribeBy(
                    onError = {},
                    onSuccess = { it.body()?.result?.let(onResult) }
                ))
            }
        }
    }

    /**
     * Used to show a saved id when the dialog opens. -1 and 0 give no callback, so the state field
     * stays empty.
     */
    private fun fetchRegionById(id: Int, onResult: (RegionViewModel) -> Unit) {
        // -2 is the built-in test region, which is not known to the server
        if (id == -2) {
            val title = requireContext().getString(R.string.feature_air_raid_alarms_test_region_title)
            // Built on the device as a STATE-type region, so it shows in the state field without a
            // network call.
            onResult(RegionViewModel(id.toString(), title, RegionType.STATE.value))
        } else if (id != -1 && id != 0) {
            AuthorizedUser.requireToken { token ->
                val request = ApiClients.createPanelNodeApi().getRegion(
                    token, id, EditPanelFragment.regionFields
                )
                    .subscribeOn(Schedulers.io())
                    .timeout(20, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                disposables.add(request.subscribeBy(
                    onError = {},
                    onSuccess = { it.body()?.result?.let(onResult) }
                ))
            }
        }
    }

    /**
     * Same threading and timeout as the single-region lookups. On failure the callback is skipped,
     * so states stays null and the next opening of the menu tries the request again.
     */
    private fun loadRegions(onResult: (List<RegionViewModel>) -> Unit) {
        AuthorizedUser.requireToken { token ->
            val request = ApiClients.createPanelNodeApi().getRegions(
                token, EditPanelFragment.regionFields
            )
                .subscribeOn(Schedulers.io())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
            disposables.add(request.subscribeBy(
                onError = {},
                onSuccess = { it.body()?.result?.let(onResult) }
            ))
        }
    }

    private fun handleEntity(entity: Entity) {
        // Both listeners are subscribed before the command is sent, so a reply that arrives right
        // away is not missed. A retry from the fail window runs this whole sequence again with the
        // same entity.
        changeToProcessingWindow()
        bindPanelRegion(entity)
        saveRegionSettings(entity)
        changeToProcessingWindow()
        val message = WebSocketCommandBuilder.updateEntity(entity)
        WebSocketManager.send(message)
    }

    private fun bindPanelRegion(entity: Entity) {
        // Only failed responses pass the filter, and take(1) ends the stream after the first one.
        // The timeout sits before the filter, so 20 seconds without any update leads to the error
        // path, unless the success path disposes it first.
        val observable = WebSocketSubscriptions.panelSettingsUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { response: WebSocketResponse -> response.failed() }
            .take(1)
        // A timeout shows the fail window without a message, and a failed reply shows its
        // localized error description. Both retry by calling handleEntity with the same entity.
        disposables.add(observable.subscribeBy(
            onError = { showError({ handleEntity(entity) }) },
            onNext = { reply ->
                showError({ handleEntity(entity) }, reply.getLocalizedErrorDescription(requireContext()))
            }
        ))
    }

    private fun saveRegionSettings(entity: Entity) {
        // Any settings emission with a non-null airRaidAlarmRegionId counts as success. The value is not
        // compared with the one that was sent. The timeout comes before the filter, so emissions
        // without a value still restart the 20 second window.
        val observable = Labs.panelSettingsLab.selectionSubject
            .subscribeOn(Schedulers.computation())
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(Schedulers.computation())
            .filter { settings: PanelSettings -> settings.airRaidAlarmRegionId != null }
            .observeOn(AndroidSchedulers.mainThread())
        // Disposing everything first stops the failure listener and its 20 second timeout, so no
        // fail window appears after the dialog has been dismissed.
        disposables.add(observable.subscribeBy(
            onError = { showError({ handleEntity(entity) }) },
            onNext = {
                disposables.dispose()
                dismiss()
            }
        ))
    }

    /**
     * A null message leaves the fail window without a server description; retry is the action
     * offered there.
     */
    private fun showError(retry: () -> Unit, message: String? = null) = changeToFailWindow(retry, message)
}
