/*
 * Dialog built through create with two callbacks. The action and cancel buttons each run their
 * callback and then dismiss, while the close button only dismisses. Listeners are attached in
 * onViewCreated, once the bound views exist.
 */
package org.dorbezo.mss.bluetooth.view

import android.os.Bundle
import android.view.View
import commondialogs.BaseDialogFragment
import app.binding.ActionDialogBinding as DialogConnectionLostBinding
import org.dorbezo.mss.R
import app.auth.viewBinding

class ConnectionLostDialog: BaseDialogFragment(R.layout.dialog_connection_lost) {

    private val binding: DialogConnectionLostBinding by viewBinding(DialogConnectionLostBinding::bind)

    companion object {

        fun create(
            actionOnAction: () -> Unit,
            actionOnCancel: () -> Unit
        ): ConnectionLostDialog {
            // Uses the no-argument constructor that fragments need and sets the callbacks
            // afterwards.
            val dialog = ConnectionLostDialog()
            dialog.setOnAction(actionOnAction)
            dialog.setOnCancel(actionOnCancel)
            return dialog
        }
    }

    /**
     * The callbacks live only in fields, not in the arguments bundle. If the system recreates the
     * fragment, they are null and the ?.invoke calls do nothing.
     */
    private var onAction: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    private fun setOnAction(action: () -> Unit) {
        onAction = action
    }

    private fun setOnCancel(action: () -> Unit) {
        onCancel = action
    }

    private fun setupListeners() {
        with(binding) {
            closeButton.setOnClickListener { onDismissClicked(it) }
            cancelButton.setOnClickListener { onCancelClicked(it) }
            actionButton.setOnClickListener { onActionClicked(it) }
        }
    }

    /**
     * The close button calls dismiss() without running either callback.
     */
    private fun onDismissClicked(view: View) {
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        // The callback runs before dismiss(), while the dialog is still attached.
        onCancel?.invoke()
        dismiss()
    }

    private fun onActionClicked(view: View) {
        // Same order as cancel: the action callback first, then dismiss().
        onAction?.invoke()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }
}
