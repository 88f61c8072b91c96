/*
 * Shows a confirmation dialog for restarting the panel and moves it through process, success and
 * fail windows. Pressing the action button switches to the process window, subscribes to restart
 * responses, and then sends the restart command through the shared WebSocket manager. A failed
 * response, a stream error or 20 seconds without a response shows the fail window, and its retry
 * action repeats the whole send. The disposables field holds the current subscription; it is
 * cleared when the view goes and disposed with the fragment.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.ui2.observeOnMain
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.UpdateFirmwareBinding as DialogPanelRebootBinding
import org.dorbezo.mss.model.WebSocketResponse

class RebootPanelDialogFragment : BaseDialogFragment(R.layout.dialog_panel_reboot) {
    private val binding by viewBinding(DialogPanelRebootBinding::bind)
    private var disposables = CompositeDisposable()

    private fun showRestartComment() {
        binding.tvQuestion.text = getString(R.string.feature_panel_restart_comment)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onRebootClick(view: View) {
        sendRebootCommand()
    }

    private fun sendRebootCommand() {
        changeToProcessWindow()
        // The subscription is made before the command is sent, so a reply that arrives quickly is
        // still caught.
        subscribeRebootResponse()
        WebSocketManager.instance.sendCommand(
            WebSocketCommandBuilder.restartPanel()
        )
    }

    private fun subscribeRebootResponse() {
        // Disposing the old container drops any subscription left from an earlier attempt. A new
        // container is needed because a disposed CompositeDisposable immediately disposes anything
        // added to it later.
        disposables.dispose()
        disposables = CompositeDisposable()
        disposables.add(
            WebSocketSubscriptions.restartPanelResponses()
                .timeout(20, TimeUnit.SECONDS)
                .observeOnMain()
                .subscribeBy(
                    onError = {
                        changeToFailWindow({
                            // Retry goes back through sendRebootCommand, so it resubscribes with a
                            // fresh timeout and sends the command again.
                            sendRebootCommand()
                        })
                    },
                    onNext = { response: WebSocketResponse ->
                        if (response.failed()) {
                            changeToFailWindow({
                                sendRebootCommand()
                            })
                        } else {
                            changeToSuccessWindow()
                        }
                    }
                )
        )
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear() ends the current subscription but leaves the container usable. onDestroy later
        // disposes it for good.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // The close icon and the cancel button both just dismiss the dialog, and no command is
            // sent.
            ivClose.setOnClickListener { onCancelClick(it) }
            btnCancel.setOnClickListener { onCloseClick(it) }
            btnAction.setOnClickListener { onRebootClick(it) }
            showRestartComment()
        }
    }

    companion object {
        fun create(): RebootPanelDialogFragment {
            return RebootPanelDialogFragment()
        }
    }
}
