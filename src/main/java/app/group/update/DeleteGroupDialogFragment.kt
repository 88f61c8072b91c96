/*
 * Asks the user to confirm removing a group, then sends a remove-entity command and watches two
 * streams for the outcome. Confirm calls deleteGroup, which shows the process window, subscribes
 * to the group store's removed keys and to failed remove replies, and only then sends the command.
 * Both subscriptions share one CompositeDisposable, so whichever outcome arrives first disposes
 * both. Cancel and close only dismiss the dialog.
 */
package app.group.update

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import app.auth.viewBinding
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import app.binding.NamedDialogBinding as DialogItemDeleteBinding
import org.dorbezo.mss.model.Group

class DeleteGroupDialogFragment : DialogFragment(R.layout.dialog_item_delete) {

    private val binding: DialogItemDeleteBinding by viewBinding(DialogItemDeleteBinding::bind)
    private lateinit var group: Group
    private lateinit var actionOnSuccess: () -> Unit

    companion object {
        fun newInstance(
            group: Group,
            actionOnSuccess: () -> Unit
        ): DeleteGroupDialogFragment {
            return DeleteGroupDialogFragment().apply {
                this.group = group
                this.actionOnSuccess = actionOnSuccess
            }
        }
    }

    /**
     * A var because a disposed CompositeDisposable disposes anything later added to it, so each
     * delete attempt needs a fresh one.
     */
    private var disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system has no group or callback, so it closes itself.
        if (!::group.isInitialized) {
            dismiss()
            return
        }
        bindGroupHeader()
        bindClickListeners()
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    private fun bindClickListeners() {
        binding.apply {
            btnConfirm.setOnClickListener { onConfirmClick(it) }
            btnCancel.setOnClickListener { onCancelClick(it) }
            btnClose.setOnClickListener { onDismissClick(it) }
        }
    }

    private fun onConfirmClick(view: View) {
        deleteGroup(group)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onDismissClick(view: View) {
        dismiss()
    }

    private fun showError(e: String?) {
        // The repeat action reruns deleteGroup, which starts over with new subscriptions.
        changeToFailWindow(onRepeatAction = { deleteGroup(group) }, hint = e)
    }

    private fun showLoading() {
        changeToProcessWindow()
    }

    private fun dismissOnUiThread() {
        activity?.runOnUiThread {
            dismissDialogOnUi()
        }
    }

    /**
     * Switches to the success window rather than dismissing the fragment itself.
     */
    private fun dismissDialogOnUi() {
        changeToSuccessWindow()
    }


    private fun bindGroupHeader() {
        val groupEntityDeleteConfirmation =
            getString(R.string.feature_device_delete_group_header) + " " + group.name + "?"
        binding.apply {
            tvName.text = groupEntityDeleteConfirmation
            tvDialogTitle.setText(R.string.feature_device_delete_group_header)
        }
    }

    // Success is signalled by the group store, failure by a failed entity-removed reply.
    private fun deleteGroup(group: Group) {
        showLoading()
        // Disposing the previous set stops subscriptions from an earlier attempt, such as before a
        // retry, from reporting into this one.
        disposables.dispose()
        disposables = CompositeDisposable()

        val timeoutSeconds = 20L

        // Success is a removed key equal to group.index. The timeout precedes the filter, so
        // removals of other groups also restart the 20-second timer, and a timeout shows the
        // error's message.
        disposables.add(
            EntityLabs.groupsLab.removedKeys()
                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                .filter { notification -> notification.value == group.index }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        showError(it.message)
                    },
                    onNext = {
                        disposables.dispose()
                        dismissOnUiThread()
                        actionOnSuccess()
                    }
                )
        )

        // The filter passes every failed reply on this stream, whichever entity it concerns. If
        // the stream emits nothing for 20 seconds before success disposes it, the timeout error is
        // shown in the fail window.
        disposables.add(
            SubscriptionRegistry.deviceRemoveResponses
                .timeout((timeoutSeconds), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { communicationResponse -> communicationResponse.failed() }
                .subscribeBy(
                    onError = {
                        disposables.dispose()
                        showError(it.message)
                    },
                    onNext = { communicationResponse ->
                        disposables.dispose()
                        val msg = communicationResponse.getLocalizedErrorDescription(requireContext())
                        showError(msg)
                    }
                )
        )

        // The command goes out after both subscriptions exist, so a reply emitted right after
        // sending reaches them.
        val payload = WebSocketCommandBuilder.removeEntity(group)
        WebSocketManager.sendCommand(payload)
    }

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        // While the fragment is being removed, clear drops the subscriptions but keeps the
        // container usable; onDestroyView then disposes it.
        if (isRemoving) disposables.clear()
        super.onPause()
    }
}
