/*
 * Shows a dialog that starts a panel firmware update and can first turn on server-side
 * auto-update. Factory.create sets the link, version, account data and callback before the dialog
 * is shown, and onViewCreated then labels the button and hides the auto-update option when it is
 * already on. Pressing update shows a progress window, may call the account server, then sends a
 * websocket command and waits up to 20 seconds for one reply. Success opens a follow-up dialog and
 * dismisses this one. Errors and timeouts show a fail window whose repeat action restarts the
 * whole flow.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.AuthorizedUser
import app.auth.getActivityFragmentManager
import app.auth.viewBinding
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.network3.RestApiServerConnectivityManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.UpdateFirmwareBinding2 as DialogUpdateFirmwareBinding
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.PanelSettings
import io.reactivex.rxjava3.kotlin.subscribeBy

class UpdateFirmwareDialog: BaseDialogFragment(R.layout.dialog_update_firmware) {

    private lateinit var actionOnSwichToAutoUpdate: () -> Unit
    private var accountData: AccountPanelData? = null
    private lateinit var version: String
    private var panelSettings: PanelSettings? = null
    private lateinit var linkToUpdate: String
    private val binding by viewBinding(DialogUpdateFirmwareBinding::bind)
    /**
     * This is a var because each update attempt disposes it and creates a new one, and a disposed
     * container would at once dispose anything added to it later.
     */
    private var disposables = CompositeDisposable()

    private fun showMessage(action: () -> Unit, message: String? = null) {
        postOnUi(action, message)
    }

    private fun onSaveSettings() {
        saveSettingsAndDismiss()
    }

    private fun updateButtonText() {
        // With version "1.4", the label is the resource text, then a space, then "1.4".
        val buttonText = getString(R.string.feature_panel_firmware_button) + " " + version
        binding.btnUpdateFirmwareAction.text = buttonText

        updateVisibility()
    }

    private fun onUpdateClicked() {
        changeToProcessWindow()
        // Dropping earlier subscriptions means a retry does not also react to a request or
        // websocket wait left over from the previous attempt.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Enable auto-update on the server first when the user opted in
        if (accountData?.autoUpdateEnabled == false && binding.chkbxAutoUpdate.isChecked) {
            // The REST step runs only when auto-update is known to be off and the box is checked.
            // A null accountData makes the comparison false, so the flow goes straight to the
            // websocket step.
            AuthorizedUser.requireToken { retryWithToken(it) }
        } else {
            startWebSocketUpdate()
        }
    }

    private fun requestUpdateWithToken(token: String) {
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables,
            request = { accountServerApi ->
                val serialNumberLong = accountData?.serialNumberLong ?: 0L
                accountServerApi.setAutoUpdate(token, true, serialNumberLong)
            },
            onSuccess = { response ->
                if (response.body()?.isAnyError() == true) {
                    changeToFailWindow(
                        { retryAutoUpdate() },
                        response.body()?.error?.getLocalizedDescription(requireContext())
                    )
                } else {
                    // The caller is told that auto-update is now on before the firmware command is
                    // sent, so it learns this even if the command later fails.
                    actionOnSwichToAutoUpdate.invoke()
                    retryWebSocketUpdate()
                }
            },
            onFail ={
                (this@UpdateFirmwareDialog).changeToFailWindow({ retryAutoUpdate() })
            }
        )
    }

    private fun startWebSocketUpdate() {
        // The listener is set up before the command is sent, so a reply that comes back quickly
        // can still be caught. take(1) ends the wait after the first reply, and having no reply
        // within 20 seconds reaches onError, which shows the fail window.
        val disposable = WebSocketSubscriptions.firmwareUpdateResponses
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.mainThread())
            .take(1)
            .subscribeBy(
                onError = {
                    postOnUi({ retryAutoUpdate() })
                },
                onNext = {
                    if (!it.failed()) {
                        onSaveSettings()
                    } else {
                        showMessage(
                            { retryAutoUpdate() },
                            it.getLocalizedErrorDescription(requireContext())
                        )
                    }
                }
        )
        val command = WebSocketCommandBuilder.updatePanelFirmware("\"$linkToUpdate\"")
        WebSocketManager.send(command)
        disposables.add(disposable)
    }

    private fun bindClickListeners() {
        view?.findViewById<View>(R.id.ivUpdateFirmwareClose)?.let { view ->
            view.setOnClickListener { onCloseClicked() }
        }
        view?.findViewById<View>(R.id.includeBtnUpdateFirmwareAction)?.let { view ->
            view.setOnClickListener { onActionClicked() }
        }

        binding.btnUpdateFirmwareAction.setOnClickListener { onUpdateButtonClicked() }
    }

    private fun onCloseClicked() {
        dismiss()
    }

    private fun onActionClicked() {
        dismiss()
    }

    private fun onUpdateButtonClicked() {
        onUpdateClicked()
    }

    private fun updateVisibility() {
        // A null accountData counts as not enabled, so the hint and checkbox stay visible.
        val visibility = if (accountData?.autoUpdateEnabled == true) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.tvAutoUpdateHint.visibility = visibility
        binding.chkbxAutoUpdate.visibility = visibility
    }

    private fun postOnUi(action: () -> Unit, message: String? = null) {
        // If the fragment is no longer attached to an activity, nothing is shown.
        activity?.runOnUiThread {
            showDialogOnUi(
                action = { action.invoke() },
                message = message
            )
        }
    }

    private fun showDialogOnUi(action: () -> Unit, message: String? = null) {
        changeToFailWindow(
            onRepeatAction = { action.invoke() },
            hint = message
        )
    }

    private fun saveSettingsAndDismiss() {
        // The follow-up dialog goes to the activity's fragment manager before dismiss, so it stays
        // on screen after this dialog closes.
        DialogHelper.showDialogFragment(
            UpdateFirmwareStartedDialogFragment.create(),
            getActivityFragmentManager()
        )

        dismiss()
    }

    private fun retryAutoUpdate() {
        onUpdateClicked()
    }

    private fun retryWithToken(it: String) {
        requestUpdateWithToken(it)
    }

    private fun retryWebSocketUpdate() {
        startWebSocketUpdate()
    }

    override fun onDestroyView() {
        // After this dispose, anything added to the container is disposed at once until
        // onUpdateClicked replaces it.
        disposables.dispose()

        super.onDestroyView()
    }

    override fun onStop() {
        // clear, unlike dispose, cancels the running work but keeps the container usable if the
        // dialog becomes visible again.
        disposables.clear()

        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()
        updateButtonText()
    }

    companion object Factory {
        fun create(
            panelSettings: PanelSettings?,
            linkToUpdate: String,
            version: String,
            accountData: AccountPanelData?,
            actionOnSwichToAutoUpdate: () -> Unit
        ): UpdateFirmwareDialog {
            val updateFirmwareDialog = UpdateFirmwareDialog()

            // These lateinit fields are set only here, so an instance made any other way would
            // throw when onViewCreated reads version.
            updateFirmwareDialog.run {
                this.panelSettings = panelSettings
                this.linkToUpdate = linkToUpdate
                this.version = version
                this.accountData = accountData
                this.actionOnSwichToAutoUpdate = actionOnSwichToAutoUpdate
            }

            return updateFirmwareDialog
        }
    }
}
