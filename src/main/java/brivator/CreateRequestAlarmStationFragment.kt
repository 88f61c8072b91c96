/*
 * Shows a dialog for filing a request to put a panel on monitoring or service with an alarm
 * station, and sends it to the account server. The companion create sets the station, panel and
 * success callback, which MainContent needs before it draws anything. The form gathers phone,
 * location and comment, plus a hex account number for a monitoring company, and pressing create
 * builds an ApplicationModel for sendApplication. For a monitoring company with an account in the
 * model, that account is checked for being free first. The request then goes through
 * sendApplicationDirect, which either runs the success callback and dismisses or shows a fail
 * window with retry.
 */
package brivator

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.unit.dp
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonNoBorders
import commondialogs.ButtonVioletNew
import app.auth.AlarmStationNames
import app.auth.AuthorizedUser
import app.network3.RestApiServerConnectivityManager
import app.status.DeviceStatusEvaluator
import app.theme.ThemeColors.colorHaze as FieldBackground
import org.dorbezo.mss.R
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.ApplicationType
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response

class CreateRequestAlarmStationFragment : BaseComposeDialogFragment() {

    /**
     * Set only by create; read by MainContent and the request methods, so none of them may run
     * before create has filled all three.
     */
    private lateinit var actionOnSuccess: () -> Unit
    private lateinit var panel: PanelSettings
    private lateinit var alarmStation: AlarmStation

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_application_panel_header)
    }

    @Composable
    override fun MainContent() {
        if (!::alarmStation.isInitialized) {
            // A fragment rebuilt by the framework has no station, panel or callback, so it closes.
            LaunchedEffect(Unit) { dismiss() }
            return
        }
        val context = LocalContext.current
        val panelSerialText = buildSerialLabel(context)
        val companyName = buildAlarmStationName(context)
        val accentColor = MaterialTheme.colorScheme.onTertiary
        // Every container state uses the same background and every border uses the accent colour,
        // so focus, error or disabled state does not change a field's look.
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = FieldBackground,
            unfocusedContainerColor = FieldBackground,
            disabledContainerColor = FieldBackground,
            errorContainerColor = FieldBackground,
            cursorColor = accentColor,
            focusedBorderColor = accentColor,
            unfocusedBorderColor = accentColor,
            disabledBorderColor = accentColor
        )
        val fieldTextStyle = MaterialTheme.typography.bodySmall
        val labelTextStyle = MaterialTheme.typography.labelMedium
        // rememberSaveable keeps the typed text when the dialog is recreated, for example on
        // rotation.
        var panelNumber by rememberSaveable { mutableStateOf("") }
        var contactPhone by rememberSaveable { mutableStateOf("") }
        var deviceLocation by rememberSaveable { mutableStateOf("") }
        var comment by rememberSaveable { mutableStateOf("") }
        // Upper bound for the regex below.
        val maxLength =
            context.resources.getInteger(R.integer.maximalPanelNumberLength)
        // Allows only digits and lowercase a to f, from zero up to maxLength characters, so the
        // field can be emptied but never grows past the limit.
        val panelNumberRegex = Regex("^[a-f1-9\\d]{0,$maxLength}$")

        Spacer(Modifier.height(16.dp))
        Text(text = stringResource(R.string.base_panel), style = MaterialTheme.typography.bodyMedium)
        Text(
            text = panelSerialText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.feature_company_title_single),
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = companyName,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.feature_panel_additional_info_optional),
            style = MaterialTheme.typography.bodyMedium
        )

        // Only a monitoring company gets the account field; for others panelNumber stays empty,
        // which isPanelNumberValid accepts.
        if (alarmStation.companyRole == CompanyRole.MONITORING_COMPANY) {
            OutlinedTextField(
                value = panelNumber,
                onValueChange = {
                    if (it.matches(panelNumberRegex)) panelNumber = it
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = fieldTextStyle,
                label = {
                    Text(
                        text = stringResource(R.string.feature_panel_alarm_server_account),
                        style = labelTextStyle
                    )
                },
                colors = fieldColors
            )
            Spacer(Modifier.height(16.dp))
        }

        OutlinedTextField(
            value = contactPhone,
            onValueChange = { contactPhone = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = fieldTextStyle,
            label = {
                Text(
                    text = stringResource(R.string.feature_application_contact_phone),
                    style = labelTextStyle
                )
            },
            supportingText = {
                Text(
                    text = stringResource(R.string.feature_application_phone_comment),
                    color = MaterialTheme.colorScheme.secondary,
                    style = labelTextStyle
                )
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            colors = fieldColors
        )
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = deviceLocation,
            onValueChange = { deviceLocation = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = fieldTextStyle,
            label = {
                Text(
                    text = stringResource(R.string.feature_application_device_location),
                    style = labelTextStyle
                )
            },
            colors = fieldColors
        )
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = comment,
            onValueChange = { comment = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = fieldTextStyle,
            label = {
                Text(
                    text = stringResource(R.string.feature_application_comment),
                    style = labelTextStyle
                )
            },
            colors = fieldColors
        )
        Spacer(Modifier.height(32.dp))

        // The button is disabled while the account number is too short or all zeros.
        ButtonVioletNew(
            text = stringResource(id = R.string.feature_application_create),
            enabled = isPanelNumberValid(panelNumber),
            disabled = false,
            onClick = {
                val model = buildApplicationModel(
                    contactPhone = contactPhone,
                    deviceLocation = deviceLocation,
                    comment = comment,
                    panelNumber = panelNumber
                )
                sendApplication(model)
            }
        )
        Spacer(Modifier.height(16.dp))
        ButtonNoBorders(
            text = stringResource(id = R.string.base_button_close),
            enabled = true,
            disabled = false,
            onClick = { dismissDialog() }
        )
    }

    private fun buildSerialLabel(context: Context): String {
        // A missing serial is formatted as -1; the same fallback goes into the request model.
        val serialText = DeviceStatusEvaluator.formatSerial(panel.serial ?: -1L)
        return context.getString(
            R.string.dialog_create_request_alarm_station_serial_with_name,
            serialText,
            panel.name
        )
    }

    private fun buildAlarmStationName(context: Context): String {
        return AlarmStationNames.getLocalizedName(context, alarmStation)
    }

    private fun buildApplicationModel(
        contactPhone: String,
        deviceLocation: String,
        comment: String,
        panelNumber: String
    ): ApplicationModel {
        // The panel number is entered as hex; anything unparsable counts as 0
        val account = try {
            // Read as base 16, so "1a" gives 26. An empty field, or a value too large for a Long,
            // throws and becomes 0.
            panelNumber.toLong(16)
        } catch (e: NumberFormatException) {
            0L
        }
        return ApplicationModel(
            applicantPhone = contactPhone,
            deviceAddress = deviceLocation,
            info = comment,
            alarmStationId = alarmStation.id.toLong(),
            serialNumber = panel.serial ?: -1L,
            type = when (alarmStation.companyRole) {
                // Monitoring companies request PutOnMonitoring; every other role requests
                // PutOnService.
                CompanyRole.MONITORING_COMPANY -> ApplicationType.PutOnMonitoring
                else -> ApplicationType.PutOnService
            }.value,
            account = account
        )
    }

    private fun sendApplication(model: ApplicationModel) {
        // A monitoring company's account is checked with the server before sending. Both outcomes
        // of that check that proceed lead to sendApplicationDirect, so the only difference is the
        // user prompt when the number is taken.
        if (alarmStation.companyRole == CompanyRole.MONITORING_COMPANY && model.account != null) {
            submitAlarmStationRequest(
                accountId = model.account!!,
                alarmStationId = model.alarmStationId?.toInt() ?: -1,
                onSuccess = { sendApplicationDirect(model) },
                onSkip = { sendApplicationDirect(model) }
            )
        } else {
            sendApplicationDirect(model)
        }
    }

    private fun sendApplicationDirect(model: ApplicationModel) {
        // The processing window is shown before the token is requested, so it covers the whole
        // wait, including a token refresh.
        changeToProcessingWindow()
        // Both the error-response path and the connection-failure path offer a retry that calls
        // this method again with the same model.
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { api -> api.updateApplication(token, model) },
                { response ->
                    handleCreateResponse(response) { message ->
                        changeToFailWindow({ sendApplicationDirect(model) }, message)
                    }
                },
                { changeToFailWindow({ sendApplicationDirect(model) }) }
            )
        }
    }

    /**
     * An HTTP failure or a missing response reaches onError with no message; a successful HTTP
     * response is still checked for an error in its body.
     */
    private fun handleCreateResponse(
        response: Response<RestResponse<Int>>?,
        onError: (String?) -> Unit
    ) {
        if (response != null && response.isSuccessful) {
            handleResponse(response.body(), onError)
        } else {
            onError(null)
        }
    }

    private fun handleResponse(restResponse: RestResponse<Int>?, onError: (String?) -> Unit) {
        // Success needs a body with no error flagged; a null body counts as failure.
        val isSuccessful = restResponse != null && !restResponse.isAnyError()
        if (isSuccessful) {
            // The caller's callback and the status event are sent before dismiss, while the
            // fragment is still attached.
            actionOnSuccess.invoke()
            StatusSubjectHolder.statusSubject.onNext(Pair(false, null))
            dismiss()
        } else {
            // The message is the error's localized text when both an error and a context exist,
            // otherwise null, which leaves the fail window without a message.
            onError(restResponse?.error?.let { context?.let { ctx -> it.getLocalizedDescription(ctx) } })
        }
    }

    /**
     * With an empty value the button is enabled, so a request can be sent without an account.
     */
    private fun isPanelNumberValid(number: String): Boolean {
        // An empty number is accepted; otherwise it must be long enough and not all zeros
        if (number.isEmpty()) return true
        if (number.length < resources.getInteger(R.integer.minimumPanelNumberLength)) return false
        // "000000" fails at any length, while "0010" passes once it meets the minimum length.
        return number.any { it != '0' }
    }

    /**
     * Checks with the account server whether the account number is free at this station. Unlike
     * sendApplicationDirect, it shows no processing window while waiting.
     */
    private fun submitAlarmStationRequest(
        accountId: Long,
        alarmStationId: Int,
        onSuccess: () -> Unit,
        onSkip: () -> Unit
    ) {
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { api -> api.isAccountNumberFree(token, accountId, alarmStationId) },
                { response ->
                    if (response.isSuccessful) {
                        val restResponse = response.body()
                        if (restResponse != null && !restResponse.isAnyError()) {
                            // A result of false or null counts as taken and asks the user whether
                            // to send anyway.
                            if (restResponse.result == true) {
                                onSuccess()
                            } else {
                                // The dark theme wrapper styles the system AlertDialog to match
                                // the app.
                                AlertDialog.Builder(ContextThemeWrapper(context, R.style.MainTheme_Dark))
                                    .setTitle(R.string.feature_error_code_271)
                                    .setMessage(R.string.features_service_application_number_warning_description)
                                    .setPositiveButton(R.string.feature_arm_confirmation_state_yes) { dialog, _ ->
                                        onSkip()
                                        dialog.cancel()
                                    }
                                    .setNegativeButton(R.string.feature_arm_confirmation_state_no) { dialog, _ ->
                                        dialog.cancel()
                                    }
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show()
                            }
                        } else {
                            // An error in the body stops the flow with no retry; with no error
                            // description the message is an empty string.
                            changeToFailWindowNoRetry(
                                getString(R.string.base_error_title),
                                restResponse?.error?.getLocalizedDescription(requireContext()) ?: ""
                            )
                        }
                    } else {
                        // A failed HTTP status, like the connection-failure callback below, skips
                        // the check and sends the request anyway.
                        onSkip()
                    }
                },
                { onSkip() }
            )
        }
    }

    companion object {
        /**
         * The values are assigned straight to the new instance, not passed as arguments, so a copy
         * rebuilt by the framework lacks them and MainContent closes it.
         */
        fun create(
            alarmStation: AlarmStation,
            panel: PanelSettings,
            actionOnSuccess: () -> Unit
        ) = CreateRequestAlarmStationFragment().apply {
            this.alarmStation = alarmStation
            this.panel = panel
            this.actionOnSuccess = actionOnSuccess
        }
    }
}
