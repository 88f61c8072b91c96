/*
 * Switches a DialogFragment's existing content in place between processing, success and failure
 * screens. Each builder clears the root ConstraintLayout, inflates a replacement layout into it,
 * pins that layout's start and end to the root and then wires its buttons. Each public extension
 * hops to the UI thread through the fragment's activity, and does nothing if there is no activity.
 * It then hands off to a private builder that first resets the dialog height and decides whether
 * the dialog can be cancelled. Only the success screen schedules anything afterwards, which is its
 * own dismissal.
 */
package commondialogs

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import app.common.PanelErrorCode
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import io.reactivex.rxjava3.kotlin.subscribeBy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers

/**
 * onRepeatAction is bound only to the retry button. hint becomes the detail text, replaced by a
 * PanelErrorCode description when one is found.
 */
fun DialogFragment.changeToFailWindow(onRepeatAction: () -> Unit, hint: String? = null) {
    activity?.runOnUiThread { showFailContent(this, hint, onRepeatAction) }
}

private fun showFailContent(dialog: DialogFragment, hint: String?, onRepeatAction: () -> Unit) {
    DialogHelper.setWrapHeight(dialog.dialog)
    // If the root is not a ConstraintLayout the swap stops here, after the height has already been
    // set to wrap.
    val clRoot: ConstraintLayout = dialog.view as? ConstraintLayout ?: return

    dialog.isCancelable = true
    clRoot.removeAllViews()
    // The root gets a fresh id so that the connect calls below have a real view id to anchor the
    // panel to, even if the root had none.
    clRoot.id = View.generateViewId()

    View.inflate(dialog.context, R.layout.view_dialog_fail, clRoot)
    val set = ConstraintSet()
    // clone captures the constraints of the children present now, including the panel just
    // inflated, so the connects and the visibility change are layered on top of them when applyTo
    // runs.
    set.clone(clRoot)
    set.connect(R.id.clDialogFail, ConstraintSet.START, clRoot.id, ConstraintSet.START)
    set.connect(R.id.clDialogFail, ConstraintSet.END, clRoot.id, ConstraintSet.END)
    set.setVisibility(R.id.clDialogFail, View.VISIBLE)
    set.applyTo(clRoot)

    dialog.view?.findViewById<ImageView>(R.id.ivDialogFailClose)
        ?.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
    dialog.view?.findViewById<Button>(R.id.btnEditFieldFailAction)
        ?.setOnClickListener(View.OnClickListener { onRepeatAction() })

    // The elvis falls back to the raw hint when no description is found, and a null hint leaves
    // the text empty. context!! requires the fragment to still be attached, or it throws.
    val details = PanelErrorCode.findErrorDescription(dialog.context!!, hint) ?: hint
    dialog.view?.findViewById<TextView>(R.id.tvEditFieldFailDetails)?.apply {
        text = details
    }
}

/**
 * The public order is (errorMessage, hintMessage) and the private builder takes (hint,
 * errorMessage), so the call swaps them positionally.
 */
fun DialogFragment.changeToFailWindowNoRetry(errorMessage: String, hintMessage: String) {
    activity?.runOnUiThread { showFailNoRetryContent(this, hintMessage, errorMessage) }
}

/**
 * The layout has no retry button. errorMessage fills tvMessage and hint fills the details text
 * unchanged, with no PanelErrorCode lookup.
 */
private fun showFailNoRetryContent(dialog: DialogFragment, hint: String, errorMessage: String) {
    DialogHelper.setWrapHeight(dialog.dialog)
    val clRoot: ConstraintLayout = dialog.view as? ConstraintLayout ?: return

    dialog.isCancelable = true
    clRoot.removeAllViews()
    clRoot.id = View.generateViewId()

    View.inflate(dialog.context, R.layout.view_dialog_fail_no_retry, clRoot)
    val set = ConstraintSet()
    set.clone(clRoot)
    set.connect(R.id.clDialogFail, ConstraintSet.START, clRoot.id, ConstraintSet.START)
    set.connect(R.id.clDialogFail, ConstraintSet.END, clRoot.id, ConstraintSet.END)
    set.setVisibility(R.id.clDialogFail, View.VISIBLE)
    set.applyTo(clRoot)

    dialog.view?.findViewById<ImageView>(R.id.ivDialogFailClose)
        ?.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

    dialog.view?.findViewById<TextView>(R.id.tvEditFieldFailDetails)?.apply {
        text = hint
    }

    dialog.view?.findViewById<TextView>(R.id.tvMessage)?.apply {
        text = errorMessage
    }
}

/**
 * This reaches the same builder as changeToProcessWindow(null) through two runOnUiThread hops. On
 * the UI thread the inner hop runs immediately instead of posting.
 */
fun DialogFragment.changeToProcessWindow() {
    activity?.runOnUiThread { showProcessContentDefault(this) }
}

private fun showProcessContentDefault(dialog: DialogFragment) {
    dialog.changeToProcessWindow(null)
}

fun DialogFragment.changeToProcessWindow(hint : String?) {
    activity?.runOnUiThread { showProcessContent(this, hint) }
}

private fun showProcessContent(dialog: DialogFragment, hint: String?) {
    DialogHelper.setWrapHeight(dialog.dialog)

    // This is set before the root check, so back presses and outside touches cannot close the
    // dialog even when the swap is skipped.
    dialog.isCancelable = false
    val clRoot: ConstraintLayout = dialog.view as? ConstraintLayout ?: return
    clRoot.id = View.generateViewId()
    clRoot.removeAllViews()

    val textHint = View.inflate(dialog.context, R.layout.view_dialog_process, clRoot)
        .findViewById<TextView>(R.id.tvDialogProcessHint)
    // A null hint falls back to the generic save-changes string, and any other value is shown as
    // given.
    if (hint == null) {
        textHint.text = dialog.context?.getString(R.string.base_save_changes)
    } else {
        textHint.text = hint
    }

    val set = ConstraintSet()
    set.clone(clRoot)
    set.connect(R.id.clDialogProcess, ConstraintSet.START, clRoot.id, ConstraintSet.START)
    set.connect(R.id.clDialogProcess, ConstraintSet.END, clRoot.id, ConstraintSet.END)
    set.setVisibility(R.id.clDialogProcess, View.VISIBLE)
    set.applyTo(clRoot)
}

fun DialogFragment.changeToSuccessWindow() {
    activity?.runOnUiThread { showSuccessContent(this) }
}

private fun showSuccessContent(dialog: DialogFragment) {
    DialogHelper.setWrapHeight(dialog.dialog)
    // Unlike the other builders, this one keeps the root's current id as the anchor.
    val clRoot: ConstraintLayout = dialog.view as? ConstraintLayout ?: return

    dialog.isCancelable = true
    clRoot.removeAllViews()
    View.inflate(dialog.context, R.layout.view_dialog_success, clRoot)
    val set = ConstraintSet()
    set.clone(clRoot)
    set.connect(R.id.clDialogSuccess, ConstraintSet.START, clRoot.id, ConstraintSet.START)
    set.connect(R.id.clDialogSuccess, ConstraintSet.END, clRoot.id, ConstraintSet.END)
    set.setVisibility(R.id.clDialogSuccess, View.VISIBLE)
    set.applyTo(clRoot)

    dialog.view?.findViewById<ImageView>(R.id.ivDialogSuccessClose)
        ?.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

    // the success window closes itself after a short delay
    val delaySuccessWindow = Observable.timer(3, TimeUnit.SECONDS)
        .observeOn(AppSchedulers.mainThread())
    // timer emits on the computation scheduler, so dismiss is moved to the main thread. The
    // subscription ends with the dialog's view; otherwise it fires once after 3 s whatever window
    // is showing then, even after the state is saved.
    val delayDisposable = delaySuccessWindow.subscribeBy(
        onNext = { dialog.dismissAllowingStateLoss() }
    )
    dialog.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) delayDisposable.dispose()
    })
}
