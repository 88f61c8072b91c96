/*
 * Shows a dialog for choosing manual or automatic firmware updates for one session and sends the
 * choice to the account server. create() fills the session, the starting value and a success
 * callback. onViewCreated copies the starting value into Compose state, which the two radio
 * buttons then edit. Save is enabled only while the choice differs from the starting value. It
 * runs a server request that switches the dialog to a processing, success or failure window and
 * calls the callback only on success.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.AuthorizedUser
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseComposeDialogFragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet

class AutoUpdateFirmwareDialogFragment : BaseComposeDialogFragment() {

    private var sessionId: Long = 0L
    /**
     * Null means the current setting is unknown; the dialog then shows manual as selected.
     */
    private var initialAutoUpdate: Boolean? = null
    private lateinit var onSuccess: (Boolean) -> Unit

    /**
     * Compose state, so each change redraws the radio buttons and the Save button's enabled flag.
     */
    private val autoUpdateState = mutableStateOf<Boolean?>(null)

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_panel_firmware_auto_update_header)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no session or
        // callback, so it closes itself.
        if (!::onSuccess.isInitialized) {
            dismiss()
            return
        }
        autoUpdateState.value = initialAutoUpdate
    }

    @Composable
    override fun MainContent() {
        Column {
            Spacer(Modifier.height(16.dp))
            // Null counts as manual here, so exactly one option always appears selected.
            RadioButtonWithHint(
                selected = autoUpdateState.value != true,
                name = stringResource(R.string.feature_panel_firmware_auto_update_manually),
                onClick = { autoUpdateState.value = false }
            )

            RadioButtonWithHint(
                selected = autoUpdateState.value == true,
                name = stringResource(R.string.feature_panel_firmware_auto_update_auto),
                onClick = { autoUpdateState.value = true }
            )

            Spacer(Modifier.height(16.dp))

            Text(stringResource(R.string.feature_info_settings_firmware_auto_update))
            Spacer(Modifier.height(32.dp))

            // With a starting value of null, Save stays disabled until a radio is clicked, since
            // false or true then differs from null.
            ButtonViolet(
                text = stringResource(R.string.base_button_save),
                enabled = initialAutoUpdate != autoUpdateState.value,
                disabled = false,
                onClick = { refreshAutoUpdate() },
            )
            Spacer(Modifier.height(16.dp))
            ButtonSemiTransparent(
                text = stringResource(R.string.base_button_cancel),
                enabled = true,
                disabled = false,
                onClick = { dismissDialog() }
            )
            Spacer(Modifier.height(16.dp))
        }
    }

    private fun refreshAutoUpdate() {
        // A null state is sent as false, meaning manual.
        applyAutoUpdate(autoUpdateState.value == true)
    }

    private fun applyAutoUpdate(autoUpdate: Boolean) {
        // Retrying from the error window repeats the same request
        val action = { applyAutoUpdate(autoUpdate) }

        changeToProcessingWindow()
        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one is
        // needed after cancelling any earlier request.
        disposables.dispose()
        disposables = CompositeDisposable()

        AuthorizedUser.requireToken { authToken ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { accountServerApi -> accountServerApi.setAutoUpdate(authToken, autoUpdate, sessionId) },
                { response ->
                    when {
                        // An unsuccessful HTTP status fails with a retry action and no server
                        // message.
                        response.isSuccessful.not() -> changeToFailWindow(action)
                        // Success needs a body without an error flag; the callback runs before the
                        // success window appears.
                        response.body() != null && response.body()!!.isAnyError.not() -> {
                            onSuccess(autoUpdate)
                            changeToSuccessWindow()
                        }
                        else -> changeToFailWindow(action, response.body()?.error?.getLocalizedDescription(requireContext()))
                    }
                },
                { changeToFailWindow(action) }
            )
        }
    }

    companion object {
        /**
         * The values are set only as instance fields, not as fragment arguments, so they do not
         * survive recreation.
         */
        fun create(autoUpdate: Boolean?, sessionId: Long, actionOnSuccess: (Boolean) -> Unit) =
            AutoUpdateFirmwareDialogFragment().apply {
                initialAutoUpdate = autoUpdate
                this.sessionId = sessionId
                onSuccess = actionOnSuccess
            }
    }
}
