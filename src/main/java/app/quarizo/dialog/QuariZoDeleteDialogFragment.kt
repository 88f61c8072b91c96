/*
 * Confirms and performs a device removal over the WebSocket. Confirming switches to the process
 * window, listens for a remove response, then sends the removal command. A successful response
 * starts a wait for a removed-key event matching the device index. That event dismisses the dialog
 * and runs the success callback. Timeouts, stream errors or a failed response switch to the fail
 * window, whose retry repeats the whole sequence.
 */
package app.quarizo.dialog

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import app.binding.NamedDialogBinding as DialogQuariZoDeleteBinding
import java.util.concurrent.TimeUnit

class QuariZoDeleteDialogFragment : BaseDialogFragment(R.layout.dialog_key_fob_delete) {
    private val binding by viewBinding(DialogQuariZoDeleteBinding::bind)
    private val removalEvents = EntityLabs.keyFobsLab
    /**
     * Holds both waits. It is cleared rather than disposed, so it can still accept new
     * subscriptions on a retry.
     */
    private var disposables = CompositeDisposable()
    /**
     * This is set only by `newInstance` and is not stored in the arguments. A fragment the system
     * recreates has it uninitialized, so the `isInitialized` checks skip display and sending.
     */
    lateinit var quariZoDeleteData: ConfirmationDialogData

    private fun showQuariZoInfo() {
        if (this::quariZoDeleteData.isInitialized) {
            binding.tvName.text = quariZoDeleteData.question
            binding.ivDialogItem.setImageDrawable(quariZoDeleteData.deviceDrawable)
        }
    }

    private fun showErrorWithRetry(message: String? = null) {
        // A null message means no server description is available, such as after a timeout.
        changeToFailWindow(onRepeatAction = { confirmDeletion() }, hint = message)
    }

    private fun subscribeToRemoval() {
        // `take(1)` handles only the first response that arrives within 20 seconds. Later
        // responses are ignored.
        disposables.add(SubscriptionRegistry.deviceRemoveResponses
            .timeout(20, TimeUnit.SECONDS)
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                showErrorWithRetry()
            }, onNext = { response ->
                if (!response.failed()) {
                    // This goes into the same composite, so a retry or view destruction also
                    // cancels the notification wait.
                    disposables.add(subscribeForNotifications())
                } else {
                    showErrorWithRetry(response.getLocalizedErrorDescription(requireContext()))
                }
            }))
    }


    /**
     * `timeout` sits before `filter`, so events for other indices restart the 20-second window.
     * Only 20 seconds with no removed-key event at all raises the error.
     */
    private fun subscribeForNotifications(): Disposable =
        removalEvents.removedKeys()
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.value == quariZoDeleteData.quariZo.index }
            .take(1)
            .subscribeBy(
                onError = {
                    showErrorWithRetry()
                },
                onNext = { _ ->
                    dismiss()
                    quariZoDeleteData.actionOnSuccess.invoke()
                })

    private fun requestDeletion() {
        if (this::quariZoDeleteData.isInitialized) {
            // Clearing drops subscriptions from an earlier attempt, so repeated retries do not
            // stack duplicate handlers.
            disposables.clear()
            // The listener is subscribed before the command goes out, so a quick response is not
            // missed.
            subscribeToRemoval()
            val prepared = WebSocketCommandBuilder.removeEntity(quariZoDeleteData.quariZo)
            WebSocketManager.sendCommand(prepared)
        }
    }

    private fun confirmDeletion() {
        changeToProcessWindow()
        requestDeletion()
    }

    private fun bindClickListeners() {
        binding.btnConfirm.setOnClickListener { confirmDeletion() }
        binding.btnClose.setOnClickListener { dismiss() }
        binding.btnCancel.setOnClickListener { dismiss() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        showQuariZoInfo()
    }

    override fun onDestroyView() {
        // This cancels pending timeouts and callbacks, so none of them reaches `binding` or
        // `dismiss` after the view is gone.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(quariZoDeleteData: ConfirmationDialogData): QuariZoDeleteDialogFragment {
            val fragment = QuariZoDeleteDialogFragment()
            fragment.quariZoDeleteData = quariZoDeleteData
            return fragment
        }
    }
}
