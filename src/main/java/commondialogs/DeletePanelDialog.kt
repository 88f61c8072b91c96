/*
 * Confirmation dialog that detaches a panel from the account, optionally clearing its settings,
 * and shows the result through the base dialog's process, success and fail windows. Tapping the
 * action button saves the checkbox state and opens a panel session over the WebSocket. If the
 * session reply succeeds, the groups are checked for an armed one, the session is closed and a
 * removal path runs. Panels with an owner email and an alarm station are removed through an
 * account-server REST call, optionally after a WebSocket settings clear; all other panels use a
 * WebSocket unbind command. All waits share one CompositeDisposable, which onStop clears and
 * onDestroyView disposes, and create must set panelData and actionOnSuccess before the view is
 * built.
 */
package commondialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.auth.AuthorizedUser
import app.auth.viewBinding
import app.extender.EntityLabs as Labs
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.network3.RestApiServerConnectivityManager
import app.profile.AdditionalInfoType
import app.status.DeviceStatusEvaluator
import app.ui2.observeOnMain
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.AlertDialogBinding as DialogDeletePanelBinding
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.WebSocketResponse
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response

class DeletePanelDialog : BaseDialogFragment(R.layout.dialog_delete_panel) {

    private val binding by viewBinding(DialogDeletePanelBinding::bind)
    private val disposables = CompositeDisposable()
    /**
     * Set from the checkbox on each action tap and read by both removal paths, so a retry from the
     * fail window reuses the value from the last tap.
     */
    private var removeCompletely = false

    /**
     * Both fields are lateinit and only create sets them; panelData is read in onViewCreated, so
     * building the dialog any other way throws there.
     */
    private lateinit var actionOnSuccess: () -> Unit
    private lateinit var panelData: AccountPanelData

    private fun setupContent() {
        showSerialCommentText()
        updateOwnershipVisibility()
    }

    /**
     * Runs the action unless one of the groups is armed.
     */
    @SuppressLint("CheckResult")
    private fun checkGroupsThenRun(action: () -> Unit) {

        // Only the first groups emission counts, and it must arrive within 10 seconds; on a
        // timeout or any other error the check is skipped, and the session is closed and the
        // action runs as if no group were armed.
        disposables.add(
            Labs.groupsLab.allItemsObservable()
                .observeOnMain()
                .take(1)
                .timeout(10, TimeUnit.SECONDS)
                .subscribeBy(onError = {
                    sendCancelNotice()
                    action()
                }, onNext = { groups ->
                    val armedGroup = groups.value.any { it.isArmed }
                    if (armedGroup) {
                        // The panel session opened earlier stays open on this branch;
                        // onDestroyView sends the close command.
                        showError(getString(R.string.feature_changes_are_prohibited_when_device_armed_or_offline))
                    } else {
                        sendCancelNotice()
                        action()
                    }
                })
        )
    }

    /**
     * If the server doesn't reply in time, the action runs anyway.
     */
    private fun checkServerThenRun(action: () -> Unit) {
        // The subscription is set up before the open command goes out below, so the reply to that
        // command can be caught.
        disposables.add(
            WebSocketSubscriptions.openPanelSessionResponses
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(20, TimeUnit.SECONDS)
                .take(1)
                .subscribeBy(onError = {
                    action()
                }, onNext = {
                    if (it.failed()) {
                        // A failed open reply stops the flow here, so neither the groups check nor
                        // the removal runs.
                        showError(it.getLocalizedErrorDescription(requireContext()))
                    } else {
                        checkGroupsThenRun(action)
                    }
                }
                )
        )

        // A missing long serial is sent as -1.
        WebSocketManager.sendCommand(
            WebSocketCommandBuilder.openPanelSession(
                panelData.serialNumberLong ?: -1
            )
        )
    }

    private fun sendCancelNotice() {
        WebSocketManager.sendCommand(WebSocketCommandBuilder.closePanelSession())
    }

    private fun showSerialCommentText() {
        // A null serial is formatted as 0, and the replacement ignores case, so a placeholder
        // written as {{serial}} is replaced too.
        val serialNumber = DeviceStatusEvaluator.formatSerial(panelData.serialNumber?.toLong() ?: 0)
        val text = getString(R.string.feature_device_delete_panel_comment_main)
        binding.questionView.text = text.replace("{{SERIAL}}", serialNumber, true)
    }

    private fun updateOwnershipVisibility() {
        // The rent status line is shown only for company-owned panels.
        binding.rentStatusView.visibility =
            if (panelData.ownership == AdditionalInfoType.COMPANY) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.run {
            closeImage.setOnClickListener { dismiss() }

            bindNegativeButton()
            bindCheckbox()
        }
    }

    private fun bindNegativeButton() {
        binding.cancelButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The checkbox state decides whether the panel settings are cleared as well.
     */
    private fun bindCheckbox() {
        binding.run {
            actionButton.setOnClickListener {
                removeCompletely = clearCheckBox.isChecked
                startUnbindPanelProcess()
            }
        }
    }

    private fun unbindDevice() {
        // The reply listener is registered before the unbindPanel command is sent.
        waitForUnbindResult()
        shareSerialLong()
    }

    private fun removeSubscriptionFlow() {
        // The settings-clear listener goes first; only a successful clear reply leads on to the
        // REST removal in sendUnbindRequest.
        waitForCancelReply()
        copySerialNumber()
    }

    /**
     * Handles outcomes the same way as waitForUnbindResult, but it is called for every reply on a
     * stream that is never limited to one item.
     */
    private fun forwardUnbindResponse(it: WebSocketResponse) {
        if (it.failed()) {
            this.showError(it.getLocalizedErrorDescription(requireContext()))
            return
        }

        actionOnSuccess()
        this.changeToSuccessWindow()
    }

    private fun unbindOrRemoveCompletely() {
        if (removeCompletely) {
            // Checked: one WebSocket command both unbinds the panel and clears its settings.
            // Unchecked: only unbindPanel is sent.
            unbindAndRefresh()
        } else {
            unbindDevice()
        }
    }

    private fun unbindAndRefresh() {
        subscribeToUpdates()
        shareSerialNumber()
    }

    private fun startUnbindPanelProcess() {
        changeToProcessWindow()
        checkServerThenRun {
            // The account-server route needs both values; for example, an owner email with a null
            // alarmStationId takes the WebSocket-only route below.
            if (hasOwnerEmail() && panelData.alarmStationId != null) {
                handleOwnerUnbind()
            } else {
                unbindOrRemoveCompletely()
            }
        }
    }

    private fun handleOwnerUnbind() {
        if (removeCompletely) {
            removeSubscriptionFlow()
        } else {
            sendUnbindRequest()
        }
    }

    private fun hasOwnerEmail() = panelData.ownerEmail != null

    /**
     * Success needs an HTTP 2xx, a body without errors and result true; for example, a 200 with
     * result false or null shows the generic error, while a body carrying an error shows that
     * error's localized text.
     */
    private fun handleRestResponse(response: Response<RestResponse<Boolean>>) {
        if (response.isSuccessful) {
            val errorMsg =
                response.body()?.takeUnless { it.isAnyError() }
                    ?: run {
                        // A null body also lands here, giving a null hint.
                        showError(response.body()?.error?.getLocalizedDescription(requireContext()))
                        return
                    }

            if (errorMsg.result == true) {
                actionOnSuccess()
                this.changeToSuccessWindow()
            } else {
                showError(null)
            }
        } else {
            showError(null)
        }
    }

    private fun sendUnbindRequest() {
        // The REST call starts only once requireToken supplies a token; disposables is passed to
        // the helper along with the request and the response and failure handlers.
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(disposables,
                { it.removeAlarmStation(token, panelData.serialNumberLong ?: -1) },
                {
                    handleRestResponse(it)
                },
                {
                    showError(null)
                })
        }
    }

    /**
     * Unlike the other waits, this one has no take(1) and no timeout, so every reply on the stream
     * reaches forwardUnbindResponse until onStop or onDestroyView.
     */
    private fun subscribeToUpdates() {
        disposables.add(
            WebSocketSubscriptions.unbindPanelAndClearSettingsResponses
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { forwardUnbindResponse(it) })
        )
    }

    private fun shareSerialNumber() {
        // subscribeToUpdates must already be listening when this command goes out.
        WebSocketManager.sendCommand(
            WebSocketCommandBuilder.unbindPanelAndClearSettings(
                panelData.serialNumberLong.toString()
            )
        )
    }

    private fun copySerialNumber() {
        // Falls back to the string -1 when there is no serial.
        WebSocketManager.sendCommand(
            WebSocketCommandBuilder.clearPanelSettings(
                panelData.serialNumber?.toString() ?: "-1"
            )
        )
    }

    private fun shareSerialLong() {
        WebSocketManager.sendCommand(
            WebSocketCommandBuilder.unbindPanel(
                panelData.serialNumber?.toLong().toString()
            )
        )
    }

    /**
     * Only the first reply is taken, and unlike the other waits there is no timeout.
     */
    private fun waitForCancelReply() {
        disposables.add(
            WebSocketSubscriptions.clearPanelSettingsResponses
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribeBy(onError = {
                    showError(null)
                }, onNext = {
                    when {
                        // A failed clear stops the flow before the account server is asked to
                        // remove the alarm station.
                        it.failed() -> showError(null)
                        else -> sendUnbindRequest()
                    }
                })
        )
    }

    private fun waitForUnbindResult() {
        // Only the first reply counts, and it must arrive within 20 seconds. The timeout comes
        // after observeOn, so a timeout error arrives off the main thread, hence runOnUiThread.
        disposables.add(
            WebSocketSubscriptions.unbindPanelResponse
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(20, TimeUnit.SECONDS)
                .take(1)
                .subscribeBy(onError = {
                    activity?.runOnUiThread { showError(null) }
                }, onNext = {
                    if (it.failed()) {
                        showError(it.getLocalizedErrorDescription(requireContext()))
                    } else {
                        actionOnSuccess()
                        this@DeletePanelDialog.changeToSuccessWindow()
                    }
                })
        )
    }

    private fun showError(text: String? = null) {
        // The fail window's repeat action restarts from the session check and reuses
        // removeCompletely from the last tap.
        this.changeToFailWindow(onRepeatAction = ::startUnbindPanelProcess,
            hint = text)
    }

    override fun onDestroyView() {
        // Cleanup runs before super: cached lab data is cleared, every pending wait is disposed,
        // and the panel session is closed at whatever point the flow had reached.
        Labs.clearAll()
        disposables.dispose()
        WebSocketManager.sendCommand(WebSocketCommandBuilder.closePanelSession())

        super.onDestroyView()
    }

    override fun onStop() {
        // Calling clear rather than dispose keeps the container usable, so waits added later are
        // still tracked; any wait in progress is dropped, and its reply is never handled.
        disposables.clear()
        super.onStop()
    }

    companion object {

        /**
         * Sets both lateinit fields directly on the new instance; nothing is put in the fragment
         * arguments.
         */
        fun create(panelData: AccountPanelData, actionOnSuccess: () -> Unit): DeletePanelDialog {
            val dialog = DeletePanelDialog()
            dialog.panelData = panelData
            dialog.actionOnSuccess = actionOnSuccess
            return dialog
        }
    }
}
