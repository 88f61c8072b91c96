/*
 * Sends an update command for one group over the WebSocket and keeps the dialog in a processing
 * state until the outcome is known. Two streams are subscribed before the command goes out. A
 * matching group in the local groups stream counts as success: the dialog closes and the callback
 * runs. A failed server reply switches the dialog to the fail window, which offers a retry. Both
 * streams share one CompositeDisposable, and whichever fires first disposes it so the other stops
 * listening.
 */
package app.group.update

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import commondialogs.BaseComposeDialogFragment
import commondialogs.DialogHelper
import io.reactivex.rxjava3.disposables.CompositeDisposable
import events.Notification
import io.reactivex.rxjava3.functions.Predicate
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.WebSocketResponse
import io.reactivex.rxjava3.kotlin.subscribeBy

class UpdateGroupDialogFragment : BaseComposeDialogFragment() {

    private lateinit var group: Group
    private lateinit var actionOnSuccess: () -> Unit

    @Composable
    override fun MainContent() {
    }

    override fun getDialogTitle(context: Context) = ""

    /**
     * The width and height are applied again on each resume, not only once.
     */
    override fun onResume() {
        super.onResume()
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system has no group or callback, so it closes itself.
        if (!::group.isInitialized) {
            closeDialog()
            return
        }
        updateGroup(group)
    }

    private fun updateGroup(group: Group) {
        resetState()

        // A disposed CompositeDisposable also disposes anything added to it later, so each retry
        // needs a new one after cancelling the previous attempt's subscriptions.
        disposables.dispose()
        disposables = CompositeDisposable()

        // Succeeds once the updated group shows up in the local groups stream
        val groupUpdates = EntityLabs.groupsLab.updatedItems()
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(IoSchedulers.io())
            .filter(GroupMatchPredicate(group))
            .observeOn(AppSchedulers.mainThread())
        // The timeout sits before the filter, so any group update restarts the 20-second window.
        // For example, an unrelated group arriving at 15 seconds gives another 20 seconds, even
        // though the filter drops it.
        disposables.add(groupUpdates.subscribeBy(
        onError = { throwable: Throwable ->
            disposables.dispose()
            showError(throwable.message)
        }, onNext = {
            disposables.dispose()
            closeDialog()
            actionOnSuccess()
        }))

        // Fails as soon as the server reports an error for the update
        val responseStream = SubscriptionRegistry.groupUpdates
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.mainThread())
            .filter(FailedReplyPredicate)
        disposables.add(responseStream.subscribeBy(
        onError = { throwable: Throwable ->
            disposables.dispose()
            showError(throwable.message)
        }, onNext = { reply: WebSocketResponse ->
            disposables.dispose()
            showError(reply.getLocalizedErrorDescription(requireContext()))
        }))

        // Both listeners are already subscribed here, so a reply that arrives straight after
        // sending is seen.
        val payload = WebSocketCommandBuilder.updateGroup(group)
        WebSocketManager.sendCommand(payload)
    }

    private fun showError(message: String?) {
        // The retry calls updateGroup with the same group, which returns the dialog to the
        // processing window and subscribes again.
        changeToFailWindow({ updateGroup(group) }, message)
    }

    private fun resetState() {
        changeToProcessingWindow()
    }

    private fun closeDialog() {
        dismissDialog()
    }

    companion object {
        /**
         * The fields are set directly rather than through an arguments Bundle, so they do not
         * survive recreation; onViewCreated checks for this case.
         */
        fun newInstance(group: Group, actionOnSuccess: () -> Unit): UpdateGroupDialogFragment {
            val fragment = UpdateGroupDialogFragment()
            fragment.group = group
            fragment.actionOnSuccess = actionOnSuccess
            return fragment
        }
    }

    /**
     * Successful replies are dropped here, because success is detected through the groups stream
     * instead.
     */
    private object FailedReplyPredicate : Predicate<WebSocketResponse> {
        override fun test(
            serverReply: WebSocketResponse
        ) = isFailedReply(serverReply)

        private fun isFailedReply(serverReply: WebSocketResponse): Boolean =
            serverReply.failed()
    }

    private class GroupMatchPredicate(private val target: Group) : Predicate<Notification<Group>> {
        override fun test(notification: Notification<Group>) = matches(notification)

        private fun matches(notification: Notification<Group>): Boolean {
            val group = notification.value
            // Only the index and name are compared. With a target of index 3 named "B", an item
            // with index 3 still named "A" is ignored.
            return group.index == target.index
                    && group.name == target.name
        }
    }
}
