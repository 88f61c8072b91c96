/*
 * Groups shared helpers that show dialog fragments through a FragmentManager and helpers that
 * resize a dialog's window. Each show helper does nothing to the screen when the manager is null;
 * otherwise it begins a transaction, adds the fragment with no container and commits, and only
 * showDialogFragment also adds that transaction to the back stack. The size helpers read the
 * window's attributes, change the width or height and write them back, and they do nothing when
 * the dialog or its window is null.
 */
package commondialogs

import android.app.Dialog
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogHelper {

    fun showDialogFragment(dialogFragment: DialogFragment, manager: FragmentManager?, tag: String? = null) {
        manager?.beginTransaction()?.also {
            it.add(dialogFragment, tag)
            // With the transaction on the back stack, back pops it and removes the dialog; the
            // NoStack variant skips this step.
            it.addToBackStack(null)
            it.commit()
        }
    }

    fun showDialogFragmentNoStack(dialogFragment: DialogFragment, manager: FragmentManager?, tag: String? = null) {
        manager?.beginTransaction()?.also {
            it.add(dialogFragment, tag)
            it.commit()
        }
    }

    fun setFullWidthWrapHeight(dialog: Dialog?) {
        val window = dialog?.window
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning attributes back hands the edited params to the window so the new size is
        // applied.
        if(window != null && params != null) {
            window.attributes = params
        }
    }

    fun setFullHeight(dialog: Dialog?) {
        val window = dialog?.window
        val params = window?.attributes
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        if(window != null && params != null) {
            window.attributes = params
        }
    }

    fun setWrapHeight(dialog: Dialog?) {
        val window = dialog?.window
        val params = window?.attributes
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        if(window != null && params != null) {
            window.attributes = params
        }
    }

    fun showDialogWithCode(manager: FragmentManager?, code: Int) {
        EditingForbiddenDialogFragment.newInstance(code).also {
            manager?.beginTransaction()?.also { transaction ->
                transaction.add(it, null)
                transaction.commit() }
        }
    }

    fun showConfirmDialog(action: () -> Unit, manager: FragmentManager?, message: String? = null, title: String? = null) {
        FailedActionDialog.newInstanceWithAction(action, title, message).also {
            manager?.beginTransaction()?.also { transaction ->
                transaction.add(it, null)
                transaction.commit() }
        }
    }

    fun showInfoDialog(manager: FragmentManager?, message: String? = null) {
        FailedActionDialog.newInstance(message, null, false).also {
            manager?.beginTransaction()?.also { transaction ->
                transaction.add(it, null)
                transaction.commit() }
        }
    }

    /**
     * The created dialog is returned even when manager is null and nothing was shown, so the
     * caller can dismiss it later. Setting isCancelable to false keeps back presses and outside
     * touches from closing it.
     */
    fun showProcessDialog(message: String, manager: FragmentManager?): ProcessDialog {
        return ProcessDialog.create(message).apply {
            isCancelable = false
        }.also {
            manager?.beginTransaction()?.also { transaction ->
                transaction.add(it, null)
                transaction.commit()
            }
        }
    }
}
