/*
 * Gives subclasses a dialog with no title bar that is stretched to full width once started, with
 * height fitted to its content, and a plain dismiss wrapper.
 */
package commondialogs

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment

open class BaseDialogFragment: DialogFragment {
    constructor(): super()
    constructor(contentLayoutId: Int): super(contentLayoutId)

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart so the dialog window exists, and requireDialog throws if
        // this fragment has no dialog.
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun dismissDialog() {
        dismiss()
    }
}
