/*
 * Shows an error dialog with an optional title, description, retry button and instruction button.
 * The companion factories create the fragment and set its private fields directly. onViewCreated
 * then copies those fields into the views through bindContent and wires the three click listeners,
 * and onStart sizes the window to full width. An instance made without a factory keeps the field
 * defaults: the layout's texts, a visible retry button, no instruction button and an unassigned
 * action.
 */
package commondialogs

import android.os.Bundle
import android.view.View
import app.auth.viewBinding
import app.binding.FailedActionBinding as DialogFailedActionBinding
import org.dorbezo.mss.R

class FailedActionDialog : BaseDialogFragment(R.layout.dialog_failed_action) {

    private val binding by viewBinding(DialogFailedActionBinding::bind)

    /**
     * null leaves whatever text the layout already gives tvFailedActionMessage; description works
     * the same way for tvFailedActionDescription.
     */
    private var title: String? = null
    private var description: String? = null
    /**
     * Both factories assign this. newInstance gives a no-op, so retry then only calls dismiss().
     */
    private lateinit var action: () -> Unit
    private var showButton = true
    /**
     * null hides btnInstruction; any other value becomes its label.
     */
    private var instructionText: String? = null
    private var instructionAction: () -> Unit = { }

    @Suppress("UNUSED_PARAMETER")
    private fun onInstructionClicked(view: View) = instructionAction()

    private fun bindInstructionText() = with(binding) {
        // The let block returns Unit, which is non-null, so the run block executes only when
        // instructionText itself is null.
        instructionText?.let {
            btnInstruction.text = it
        } ?: run {
            btnInstruction.visibility = View.GONE
        }
    }

    private fun bindContent() = with(binding) {
        title?.let { tvFailedActionMessage.text = it }
        description?.let { tvFailedActionDescription.text = it }
        // false sets GONE rather than INVISIBLE, so the hidden retry button takes no space in the
        // layout.
        if (showButton) btnActionRetry.visibility = View.VISIBLE else btnActionRetry.visibility = View.GONE
        bindInstructionText()
    }

    private fun bindListeners() = with(binding) {
        btnActionClose.setOnClickListener(::onCancelClicked)
        btnActionRetry.setOnClickListener(::onActionClicked)
        btnInstruction.setOnClickListener(::onInstructionClicked)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCancelClicked(view: View?) {
        dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onActionClicked(view: View?) {
        // dismiss() is called before action here, the reverse of the order in
        // BrokenAccountServerDialog.
        dismiss()
        // This guards an instance made without a factory, whose action was never assigned; reading
        // it there would throw UninitializedPropertyAccessException.
        if (::action.isInitialized) action()
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart, so the dialog requireDialog returns is already set up to
        // resize.
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
        bindListeners()
    }

    companion object {

        fun newInstance(
            title: String? = null,
            description: String? = null,
            showButton: Boolean = true,
            instructionText: String? = null,
            instructionAction: () -> Unit = { }
        ) = FailedActionDialog().apply {
            this.title = title
            // A no-op action, so the retry button, when shown, only calls dismiss().
            this.action = { }
            this.description = description
            this.showButton = showButton
            this.instructionText = instructionText
            this.instructionAction = instructionAction
        }

        /**
         * Unlike newInstance, this factory always shows the retry button, and the button runs the
         * given action after the dialog is dismissed.
         */
        fun newInstanceWithAction(
            action: () -> Unit,
            title: String? = null,
            description: String? = null,
            instructionText: String? = null,
            instructionAction: () -> Unit = { }
        ) = FailedActionDialog().apply {
            this.title = title
            this.action = action
            this.description = description
            this.showButton = true
            this.instructionText = instructionText
            this.instructionAction = instructionAction
        }
    }
}
