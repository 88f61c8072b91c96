package commondialogs

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.binding.DialogBrokenAccountServerBinding
import org.dorbezo.mss.R

class BrokenAccountServerDialog :
    BaseDialogFragment(R.layout.dialog_broken_account_server) {

    private val binding by viewBinding(DialogBrokenAccountServerBinding::bind)
    /**
     * Set only by newInstance. Creating the dialog any other way, including recreation by the
     * system, leaves it a no-op, and either click then only dismisses the dialog.
     */
    private var action: () -> Unit = {}

    @Suppress("UNUSED_PARAMETER")
    private fun onPrimaryClicked(view: View?) {
        // action runs before dismiss(), the same order as in onSecondaryClicked.
        action()
        dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSecondaryClicked(view: View?) {
        action()
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    private fun bindViews(view: View) = with(binding) {
        // The close icon and the continue button both run the same action, so closing does not
        // skip it.
        ivClose.setOnClickListener(::onPrimaryClicked)
        btnAction.setOnClickListener(::onSecondaryClicked)
        btnAction.setText(R.string.base_button_continue)
        tvTitle.setText(R.string.feature_panel_alarm_server_connection_trouble)
        tvMessage.setText(R.string.feature_broken_account_server_comment)
        tvHint.setText(R.string.feature_panel_error_device_not_ready_comment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    companion object {

        fun newInstance(actionOnButton: () -> Unit) = BrokenAccountServerDialog().apply {
            action = actionOnButton
        }
    }
}
