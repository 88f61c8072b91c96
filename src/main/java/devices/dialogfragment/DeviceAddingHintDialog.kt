package devices.dialogfragment

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.auth.viewBinding
import commondialogs.BaseDialogFragment
import org.dorbezo.mss.R
import app.binding.DeviceItemBinding as DialogDeviceAddingHintBinding
import org.dorbezo.mss.model.AddingDeviceModel

class DeviceAddingHintDialog : BaseDialogFragment(R.layout.dialog_device_adding_hint) {
    private val binding by viewBinding(viewBindingFactory = DialogDeviceAddingHintBinding::bind)
    /**
     * Set only through newInstance and must be assigned before onViewCreated, since reading an
     * unset lateinit throws.
     */
    private lateinit var addingDeviceModel: AddingDeviceModel
    private fun bindViews() {
        binding.deviceName.text = addingDeviceModel.name
        binding.deviceHint.text = addingDeviceModel.hint
        val additionManualImage = addingDeviceModel.additionManualImage
        val composableAdditionImage = addingDeviceModel.composableAdditionImage
        // The composable image takes priority over the drawable resource; with neither,
        // deviceImage keeps its layout default.
        if (composableAdditionImage != null) {
            binding.deviceImage.isGone = true
            binding.imageComposeView.isVisible = true
            binding.imageComposeView.setContent { composableAdditionImage() }
        } else if (additionManualImage != null) {
            binding.deviceImage.setImageResource(additionManualImage)
        }
    }

    private fun setupClickListener() {
        binding.crossImage.setOnClickListener(::onCloseClicked)
    }

    /**
     * The unused View parameter lets this function serve as the click listener's method reference.
     */
    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * Dismisses whenever the view is destroyed, so the dialog is not reshown with a recreated
     * view. The state may already be saved then (a rotation), so the removal may be lost.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through newInstance and has no model, so
        // it closes itself.
        if (!::addingDeviceModel.isInitialized) {
            dismiss()
            return
        }
        bindViews()
        setupClickListener()
    }

    companion object {
        fun newInstance(addingDeviceModel: AddingDeviceModel): DeviceAddingHintDialog {
            return DeviceAddingHintDialog().apply {
                this.addingDeviceModel = addingDeviceModel
            }
        }
    }
}
