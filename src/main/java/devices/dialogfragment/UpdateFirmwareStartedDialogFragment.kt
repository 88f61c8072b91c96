/*
 * Shows a fixed notice after a firmware update has started. Once the view exists it sets the
 * action button's label to Continue, and both the close icon and that button dismiss the dialog.
 */
package devices.dialogfragment

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import commondialogs.BaseDialogFragment
import org.dorbezo.mss.R
import app.binding.UpdateFirmwareIncludeBinding as DialogUpdateFirmwareStartedBinding

class UpdateFirmwareStartedDialogFragment: BaseDialogFragment(R.layout.dialog_update_firmware_started) {

    companion object {
        fun create() = UpdateFirmwareStartedDialogFragment()
    }

    /**
     * The binding is usable only while the view exists, so listeners and text are set in
     * onViewCreated.
     */
    private val binding: DialogUpdateFirmwareStartedBinding by viewBinding(DialogUpdateFirmwareStartedBinding::bind)

    private fun bindClickListeners() {
        binding.ivUpdateFirmwareClose.setOnClickListener { onCloseClick() }
        binding.includeBtnUpdateFirmwareAction.setOnClickListener { onContinueClick() }
    }

    private fun onCloseClick() = dismiss()

    private fun onContinueClick() = dismiss()

    /**
     * Setting the label here replaces whatever text the layout gives the included button.
     */
    private fun setContinueText() = binding.includeBtnUpdateFirmwareAction.setText(R.string.base_button_continue)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        setContinueText()
    }
}
