/*
 * A dialog for editing a main and a reserve server address and port, each backed by a
 * DorvoTiaViewModel that the fragment obtains in onCreate. The Compose content seeds its fields
 * from the view model's current DorvoTia, checks each edit with the view model's address and port
 * checks, and turns on Save only when nothing is flagged and something differs from the stored
 * values. Save sends only the changed values through connectToServer and switches to the
 * processing window. Three LiveData observers then move the dialog to the fail, processing or
 * success window as the view model reports back.
 */
package serverconfiguration

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import commondialogs.BaseComposeDialogFragmentV2
import commondialogs.ButtonNoBorders
import commondialogs.ButtonVioletNew
import app.login.ui.BaseTextField
import org.dorbezo.mss.R
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.ServerAddress
import org.dorbezo.mss.observeLiveData

class EditServerAddressDialogFragment : BaseComposeDialogFragmentV2() {

    /**
     * Assigned in onCreate; onViewCreated and MainContent read it, so they rely on the fragment
     * lifecycle running onCreate first, or Kotlin throws for the uninitialized lateinit.
     */
    lateinit var viewModel: DorvoTiaViewModel

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.base_servers)
    }

    /**
     * Each observer is registered with the fragment as owner, after super so the base dialog's
     * view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeErrorMessages()
        observeSaveSignal()
        observeResetSignal()
    }

    @Composable
    override fun MainContent() {
        // rememberSaveable seeds these only on first composition; after recreation the typed text
        // is restored instead of being reread from the view model, and a missing side or field
        // starts as an empty string.
        var address1 by rememberSaveable { mutableStateOf(viewModel.currentDorvoTia?.main?.address ?: "") }
        var address2 by rememberSaveable { mutableStateOf(viewModel.currentDorvoTia?.reserve?.address ?: "") }
        var port1 by rememberSaveable { mutableStateOf(viewModel.currentDorvoTia?.main?.port?.toString() ?: "") }
        var port2 by rememberSaveable { mutableStateOf(viewModel.currentDorvoTia?.reserve?.port?.toString() ?: "") }

        // All four flags start false, so stored values are never flagged until the user edits or
        // picks a template.
        var address1_dirty by rememberSaveable { mutableStateOf(false) }
        var address2_dirty by rememberSaveable { mutableStateOf(false) }
        var port1_invalid by rememberSaveable { mutableStateOf(false) }
        // Despite its name, this holds the negation of isValidPort, so true marks the reserve port
        // as an error, exactly like port1_invalid.
        var port2_valid by rememberSaveable { mutableStateOf(false) }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Picking a template overwrites both the address and its port field and rechecks both,
            // so Save reflects the template at once.
            ServerAddressTextField(
                value = address1,
                onValueChange = {
                    address1 = it
                    address1_dirty = !viewModel.isValidAddress(address1)
                },
                onTemplateSelect = { template ->
                    address1 = template.domain
                    port1 = template.port.toString()
                    address1_dirty = !viewModel.isValidAddress(address1)
                    port1_invalid = !viewModel.isValidPort(port1)
                },
                labelText = stringResource(R.string.base_server) + " 1",
                templates = viewModel.primaryTemplates.value ?: emptyList(),
                isLoadingTemplates = viewModel.primaryLoading.value,
                onLoadTemplatesRequest = {
                    // Templates are loaded lazily the first time the list is opened
                    if (viewModel.primaryTemplates.value == null) {
                        // true asks for the main server's templates; the reserve field below
                        // passes false.
                        viewModel.fetchTemplatesWithToken(true)
                    }
                },

                isError = address1_dirty,
            )

            BaseTextField(
                // A stored port of 0 is shown as an empty field
                value = if (port1 == "0") "" else port1,
                labelText = stringResource(R.string.feature_panel_alarm_server_port) + " 1",
                onValueChange = {
                    // Accept only up to five digits or an empty value
                    if (it.length <= 5  && (it.isEmpty()||it.toIntOrNull() != null))  {
                        // For example "8080" is kept, while "123456" (too long) or "80a" (not an
                        // integer) leaves the previous text in place.
                        port1 = it
                        port1_invalid = !viewModel.isValidPort(port1)
                    }
                },
                placeholder = "0000",
                isError = port1_invalid,
                keyboardType = KeyboardType.Number
            )

            // Unlike the first address field, editing this address also rechecks the reserve port.
            ServerAddressTextField(
                value = address2,
                onValueChange = {
                    address2 = it
                    address2_dirty = !viewModel.isValidAddress(address2)
                    port2_valid = !viewModel.isValidPort(port2)
                },
                onTemplateSelect = { template ->
                    address2 = template.domain
                    port2 = template.port.toString()
                    address2_dirty = !viewModel.isValidAddress(address2)
                    port2_valid = !viewModel.isValidPort(port2)
                },
                labelText = stringResource(R.string.base_server) + " 2",
                templates = viewModel.reserveTemplates.value ?: emptyList(),
                isLoadingTemplates = viewModel.reserveLoading.value,
                onLoadTemplatesRequest = {
                    if (viewModel.reserveTemplates.value == null) {
                        // Guarded like the main list, so an open while the first fetch has not
                        // filled the list can request it again.
                        viewModel.fetchTemplatesWithToken(false)
                    }
                },

                isError = address2_dirty
            )

            // Same display rule and five-digit filter as the main port field.
            BaseTextField(
                value = if (port2 == "0") "" else port2,
                labelText = stringResource(R.string.feature_panel_alarm_server_port) + " 2",
                onValueChange = {
                    if (it.length <= 5 && (it.isEmpty()||it.toIntOrNull() != null)) {
                        port2 = it
                        port2_valid = !viewModel.isValidPort(port2)
                    }
                },
                placeholder = "0000",
                isError = port2_valid,
                keyboardType = KeyboardType.Number
            )

            // The stored values the edits are compared against, recomputed on every recomposition.
            val receivedServer = viewModel.currentDorvoTia?.copy()
            // Any one flagged field disables Save regardless of what else changed.
            val invalidData = address1_dirty || address2_dirty || port1_invalid || port2_valid
            // A null stored address compares as an empty string, so leaving an empty field empty
            // counts as unchanged.
            val address1_diff = address1 != (receivedServer?.main?.address ?: "")
            val address2_diff = address2 != (receivedServer?.reserve?.address ?: "")

            val port1_parsed = viewModel.parsePortOrZero(port1)
            // A missing port shows as an empty field, which parses to 0, so it is compared as 0.
            val port1_diff = port1_parsed != (receivedServer?.main?.port ?: 0)

            val port2_parsed = viewModel.parsePortOrZero(port2)
            val port2_diff =  port2_parsed != (receivedServer?.reserve?.port ?: 0)

            // Save needs at least one change: with stored main "a.example" port 80 and only the
            // main port edited to 81, port1_diff alone makes this true, and the click sends main =
            // ServerAddress(null, 81 as parsed) with reserve null.
            val differentValues = address1_diff || address2_diff || port1_diff || port2_diff

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The click builds an DorvoTia in which unchanged fields are null. A side with
                // both fields unchanged is null as a whole. The dialog waits in its processing
                // window for the result that connectToServer reports.
                ButtonVioletNew(
                    Modifier.weight(1f),
                    stringResource(R.string.base_button_save),
                    enabled = !(invalidData) && differentValues,
                    onClick = {
                        // Only changed values are sent to the server
                        val tempAddress1 = if (address1_diff) address1 else null
                        val tempAddress2 = if (address2_diff) address2 else null

                        val tempPort1 = if (port1_diff) viewModel.parsePortOrZero(port1) else null
                        val tempPort2 = if (port2_diff) viewModel.parsePortOrZero(port2) else null

                        val dorvoTiaCreationAddress = if (tempAddress1==null && tempPort1==null)
                            null else ServerAddress(tempAddress1,tempPort1)

                        val dorvoTiaCreationReserve = if (tempAddress2==null && tempPort2==null)
                            null else ServerAddress(tempAddress2,tempPort2)

                        changeToProcessingWindow()
                        viewModel.connectToServer(DorvoTia(main = dorvoTiaCreationAddress, reserve = dorvoTiaCreationReserve))
                    })
                // Cancel closes the dialog without calling the view model, so nothing is sent.
                ButtonNoBorders(
                    Modifier.weight(1f),
                    stringResource(R.string.base_button_cancel),
                    onClick = {
                        this@EditServerAddressDialogFragment.dismissDialog()
                    })
            }
        }
    }

    /**
     * The event's first and second values go straight into the fail window's two arguments.
     */
    private fun observeErrorMessages() {
        viewModel.messageEvent.observeLiveData(this) { errorEvent ->
            changeToFailWindow(
                errorEvent.first,
                errorEvent.second
            )

        }
    }

    private fun observeSaveSignal() {
        // A save event (a retry) shows the processing window again while the servers are resent.
        viewModel.saveEvent.observeLiveData(this) {
            changeToProcessingWindow()
        }
    }

    /**
     * A close event means the save succeeded, so the dialog shows its success window rather than
     * dismissing.
     */
    private fun observeResetSignal() {
        viewModel.closeEvent.observeLiveData(this) {
            changeToSuccessWindow()
        }
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so it outlives configuration
     * changes along with the saved field state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[DorvoTiaViewModel::class.java]
    }
}
