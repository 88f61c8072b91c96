/*
 * Shows a prompt about setting up Wi-Fi and routes its buttons to two callbacks given at creation.
 * newInstance stores the callbacks in plain fields, and onViewCreated wires the close, cancel and
 * action buttons to them. Each of cancel and action runs its callback first and then dismisses the
 * dialog.
 */
package dialog

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.binding.ConfigureWifiChannelBinding
import commondialogs.BaseDialogFragment
import org.dorbezo.mss.R

/**
 * Asks whether to set up the Wi-Fi of a panel found over Bluetooth. Callbacks are kept only in
 * fields, so a dialog the system recreates has them null and its buttons just close it.
 */
class WifiSetupDialog : BaseDialogFragment(R.layout.dialog_configure_wifi_channel) {

    private val binding: ConfigureWifiChannelBinding by viewBinding(ConfigureWifiChannelBinding::bind)

    private var onSkip: (() -> Unit)? = null
    private var onConfigure: (() -> Unit)? = null

    companion object {

        /**
         * Use this instead of the constructor, since only this sets the callbacks; a dialog built
         * any other way has both null, and every button only dismisses it.
         */
        fun newInstance(onSkip: () -> Unit, onConfigure: () -> Unit): WifiSetupDialog {
            val dialog = WifiSetupDialog()
            dialog.onSkip = onSkip
            dialog.onConfigure = onConfigure
            return dialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // Closing runs neither callback; cancel skips the setup, action starts it.
            editFieldClose.setOnClickListener { dismiss() }
            cancel.setOnClickListener {
                onSkip?.invoke()
                dismiss()
            }
            action.setOnClickListener {
                onConfigure?.invoke()
                dismiss()
            }
        }
    }
}
