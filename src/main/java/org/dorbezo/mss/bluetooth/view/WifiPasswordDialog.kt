/*
 * Dialog that asks for the password of a named network. When confirm is pressed, it passes the
 * name and the typed text to a callback. create stores both values, and onViewCreated then
 * attaches listeners, shows the name and focuses the text field.
 */
package org.dorbezo.mss.bluetooth.view

import android.os.Bundle
import android.view.View
import commondialogs.BaseDialogFragment
import app.binding.EditTextDialogBinding as DialogWifiAccessPointPasswordBinding
import org.dorbezo.mss.R
import app.auth.viewBinding

class WifiPasswordDialog : BaseDialogFragment(R.layout.dialog_wifi_access_point_password) {
    companion object {
        fun create(
            networkName: String,
            passwordAction: (String, String) -> Unit
        ) : WifiPasswordDialog {
            val dialog = WifiPasswordDialog()
            dialog.setNetworkName(networkName)
            dialog.setPasswordAction(passwordAction)
            return dialog
        }
    }

    private val binding : DialogWifiAccessPointPasswordBinding by viewBinding(DialogWifiAccessPointPasswordBinding::bind)
    /**
     * Both fields are held only in memory, so they are null after the system recreates the
     * fragment.
     */
    private var networkName  : String? = null
    private var passwordAction : ((String, String)->Unit)? = null

    private fun setNetworkName(name: String) {
        networkName = name
    }

    private fun setPasswordAction(action: (String, String)->Unit) {
        passwordAction = action
    }

    private fun populateFields() {
        with(binding) {
            tvNetworkName.text = networkName
            // Focus goes to the password field so typing can begin at once.
            etEditText.requestFocus()
        }
    }

    private fun setupListeners() {
        with(binding) {
            btnCloseDialog.setOnClickListener { onCloseClicked(it) }
            btnCancel.setOnClickListener { onCancelClicked(it) }
            btnChange.setOnClickListener { onConfirmClicked(it) }
        }
    }

    /**
     * Close and cancel both call dismiss() without invoking passwordAction.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        // The arguments, including the !! check on networkName, are evaluated only when a callback
        // is set. The text is passed as typed, with no trimming, and may be empty.
        passwordAction?.invoke(networkName!!, binding.etEditText.text.toString())
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        populateFields()
    }
}
