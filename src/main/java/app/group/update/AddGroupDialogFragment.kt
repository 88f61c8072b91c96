/*
 * Sends a group-update command over the WebSocket and shows its progress in a Compose dialog until
 * the server answers. newInstance stores the group and callback in fields, and onViewCreated
 * starts saveGroup. saveGroup switches to the processing window, sends the payload and waits on
 * the group-update stream for the reply carrying that payload's command id. A matching reply
 * closes the dialog and runs the callback. A failed reply, a timeout or a missing id turns the
 * dialog into the fail window, whose repeat action runs saveGroup again.
 */
package app.group.update

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import app.auth.JsonUtil
import app.net.CommandConfig
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import commondialogs.BaseComposeDialogFragment
import commondialogs.DialogHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.model.Group

class AddGroupDialogFragment : BaseComposeDialogFragment() {

    private lateinit var group: Group
    private lateinit var actionOnSuccess: () -> Unit

    companion object {
        fun newInstance(
            group: Group,
            actionOnSuccess: () -> Unit
        ): AddGroupDialogFragment {
            return AddGroupDialogFragment().apply {
                this.group = group
                this.actionOnSuccess = actionOnSuccess
            }
        }
    }

    override fun getDialogTitle(context: Context): String {
        return ""
    }

    @Composable
    override fun MainContent() {

    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fields are set only by newInstance, so an instance rebuilt by the system without
        // them closes at once.
        if (!::group.isInitialized || !::actionOnSuccess.isInitialized) {
            closeDialog()
            return
        }
        saveGroup(group)
    }

    private fun saveGroup(group: Group) {
        clearPendingRequests()
        val payload = WebSocketCommandBuilder.updateGroup(group)
        WebSocketManager.sendCommand(payload)
        // The command id is read back by parsing the payload just sent. If parsing fails it is
        // null, and the wait below reports an error without a message.
        val wsCmd = JsonUtil.fromJsonOrNull(payload, CommandConfig::class.java)
        awaitSaveReply(
            commandId = wsCmd?.commandId,
            onSuccess = {
                closeDialog()
                actionOnSuccess()
            },
            onError = { e ->
                showError(e)
            }
        )
    }

    private fun showError(e: String?) {
        changeToFailWindow(
            onRepeatAction = {
                saveGroup(group)
            }, title = e
        )
    }

    private fun clearPendingRequests() {
        changeToProcessingWindow()
    }

    private fun closeDialog() {
        dismissDialog()
    }

    // Waits for the server reply that carries the id of the sent command.
    private fun awaitSaveReply(
        commandId: Long?,
        onSuccess: () -> Unit,
        onError: (String?) -> Unit
    ) {
        if (commandId == null) {
            onError(null)
            return
        }

        // The timeout sits before the filter, so any emission on groupUpdates, matching or not,
        // restarts the 20-second timer. A timeout ends in onError(null), and take(1) stops after
        // the first reply with this command id.
        disposables.add(
            SubscriptionRegistry.groupUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { response ->
                    commandId != null && response.commandId == commandId
                }
                .take(1)
                .subscribeBy(
                    onError = {
                        onError(null)
                    },
                    onNext = { resp ->
                        if (resp.failed()) {
                            // With the fragment detached the context is null, so the fail window
                            // gets a null message.
                            val ctx = context
                            val message = ctx?.let { resp.getLocalizedErrorDescription(it) }
                            onError(message)
                        } else {
                            onSuccess()
                        }
                    }
                )
        )
    }
}
