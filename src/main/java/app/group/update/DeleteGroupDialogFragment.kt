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
import org.dorbezo.mss.databinding.DialogItemDeleteBinding
import org.dorbezo.mss.model.Group

/**
 * Asks to confirm removing a group. Success is taken from the group store and failure from a
 * failed entity-removed reply.
 */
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
     * A var because each attempt needs a fresh composite. RxJava disposes anything added to a
     * composite that is already disposed.
     */
    private var disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindGroupHeader()
        bindClickListeners()
    }

    override fun S0() {
        super.S0()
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
        changeToFailWindow(this, actionOnOk = { deleteGroup(group) }, errorText = e)
    }

    private fun showLoading() {
        changeToProcessWindow(this)
    }

    private fun dismissOnUiThread() {
        p()?.runOnUiThread {
            dismissDialogOnUi()
        }
    }

    private fun dismissDialogOnUi() {
        changeToSuccessWindow(this)
    }


    private fun bindGroupHeader() {
        // For a group named "Kitchen" this gives the header string followed by " Kitchen?".
        val groupEntityDeleteConfirmation =
            W(R.string.feature_device_delete_group_header) + " " + group.name + "?"
        binding.apply {
            tvName.text = groupEntityDeleteConfirmation
            tvDialogTitle.setText(R.string.feature_device_delete_group_header)
        }
    }

    // Success is signalled by the group store, failure by a failed entity-removed reply.
    private fun deleteGroup(group: Group) {
        showLoading()
        // Drops listeners from an earlier attempt, so a retry from the fail window does not handle
        // two outcomes.
        disposables.dispose()
        disposables = CompositeDisposable()

        val timeoutSeconds = 20L

        // Both listeners subscribe before the command is sent, so a fast reply or store change is
        // not missed.
        disposables.c(
            EntityLabs.groupsLab.notifications()
                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                .observeOn(bb.a_2.a())
                .filter { notification -> notification.key == group.index }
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

        disposables.c(
            SubscriptionRegistry.entityRemoved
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

        // Sent last, after both listeners are in place.
        val payload = WebSocketCommandBuilder.removeEntity(group)
        WebSocketManager.sendCommand(payload)
    }

    override fun C0() {
        // Stops both listeners, so no result handler runs after this point.
        disposables.dispose()
        super.C0()
    }

    override fun E0() {
        disposables.e()
        super.E0()
    }
}
