/*
 * Shows a full-width progress dialog with no title, whose message comes in through create and is
 * passed on once the view is created.
 */
package commondialogs

import android.os.Bundle
import android.view.View
import org.dorbezo.mss.R
import app.auth.viewBinding
import app.binding.DialogProcessBinding

class ProcessDialog: BaseDialogFragment(R.layout.dialog_process) {
    companion object {
        fun create(message: String?): ProcessDialog {
            return ProcessDialog().apply { this.message = message }
        }
    }

    /**
     * The base onStart already sets this size, so the same width and height are applied a second
     * time.
     */
    override fun onStart() {
        super.onStart()
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    private val binding by viewBinding(DialogProcessBinding::bind)
    /**
     * This is set only through create and kept in memory, so a recreated dialog gets a null
     * message.
     */
    private var message: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProcess(message)
    }

    /**
     * Passes the possibly null hint to changeToProcessWindow.
     */
    private fun showProcess(hint: String?) = changeToProcessWindow(hint)
}
