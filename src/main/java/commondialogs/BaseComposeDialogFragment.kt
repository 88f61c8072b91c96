/*
 * Shows a dialog whose whole body is Compose content, switched by one observable state among the
 * subclass's editing form and processing, success, failure-with-retry and failure-without-retry
 * screens. Subclasses move between screens with the changeTo helpers, which set cancelability and
 * store the titles, messages and callbacks that the matching view reads when it composes.
 * sendCommand waits for the first entity update carrying a given command id and routes it to a
 * success or failure callback. Its subscriptions live in disposables, which is cleared when the
 * view is destroyed and disposed with the fragment.
 */
package commondialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.compose.ui.zIndex
import androidx.fragment.app.DialogFragment
import app.common.PanelErrorCode
import app.binding.FailDialogBinding as ViewDialogFailBinding
import app.binding.DialogFailNoRetryBinding as ViewDialogFailNoRetryBinding
import app.binding.DialogProcessBinding as ViewDialogProcessBinding
import app.binding.SuccessDialogBinding as ViewDialogSuccessBinding
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.net.SubscriptionRegistry
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import app.theme.AppTheme
import app.theme.ThemeColors.colorHaze
import java.util.concurrent.TimeUnit

abstract class BaseComposeDialogFragment : DialogFragment() {

    /**
     * Compose state read in onCreateView; assigning a new value makes the content recompose into
     * another screen. It starts on the editing form.
     */
    protected val state = mutableStateOf(DialogState.Editing)
    /**
     * This and the fields below have private setters, so subclasses change them only through the
     * changeTo helpers.
     */
    protected var failureTitle: String? = null
        private set
    protected var noRetryTitle: String? = null
        private set
    protected var noRetryMessage: String? = null
        private set
    protected var successMessage: String? = null
        private set
    protected var successAction: (() -> Unit)? = null
        private set
    protected var repeatAction: (() -> Unit)? = null
        private set
    /**
     * Cleared in onDestroyView, so a recreated view can add to it again, and disposed in
     * onDestroy; RxJava disposes anything added after that at once.
     */
    protected var disposables = CompositeDisposable()
    /**
     * In this class it only sets the main content's horizontal padding: 16dp when true, 0dp when
     * false.
     */
    open val isRetryEnabled: Boolean = true

    //region lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                AppTheme {
                    // Editing and any other value fall through to the subclass's main content.
                    when (state.value) {
                        DialogState.Processing -> ProcessingView()
                        DialogState.Success -> SuccessView()
                        DialogState.Failure -> FailureView()
                        DialogState.FailureNoRetry -> FailureNoRetryView()
                        else -> MainContentWrapper()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Resizes the dialog window each time the fragment resumes.
        DialogHelper.setFullWidthWrapHeight(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Android requires window features to be requested before content is added, so this must
        // happen here, before the view is attached.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    open fun showDialogFragment(dialogFragment: DialogFragment) {
        DialogHelper.showDialogFragment(dialogFragment, activity?.supportFragmentManager)
    }
    //endregion

    abstract fun getDialogTitle(context: Context): String

    //region main content
    @Composable
    abstract fun MainContent()

    open fun dismissDialog() {
        dismiss()
    }

    /**
     * Results arrive on the main thread. The 20-second timeout sits before the filter, so any
     * update for the entity restarts the timer, matching or not. A timeout or stream error runs
     * actionOnFail. For example, with commandId 9 and updates for ids 7 then 9, the first is
     * dropped and the second completes the stream through take(1).
     */
    fun <T : Entity> sendCommand(entity: T, commandId: Long, actionOnSuccess: () -> Unit, actionOnFail: () -> Unit) {
        val response = SubscriptionRegistry.getEntityUpdates(entity)
            .timeout(20L, TimeUnit.SECONDS)
            .observeOn(AppSchedulers.mainThread())
            .filter { it.commandId == commandId }
            .take(1L)

        disposables.add(
            response.subscribeBy(onError = { actionOnFail() }) {
                // The matched update decides the outcome through failed().
                if (it.failed()) actionOnFail() else actionOnSuccess()
            }
        )
    }

    @Composable
    protected open fun MainContentWrapper() {
        Column(modifier = Modifier.wrapContentHeight().fillMaxWidth().background(MaterialTheme.colorScheme.background)) {
            Row(
                modifier = Modifier.wrapContentHeight().fillMaxWidth().zIndex(1f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = getDialogTitle(LocalContext.current),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f).padding(start = 16.dp, top = 16.dp)
                )
                // Close control with empty content: a 50dp button tinted colorHaze that goes
                // through dismissDialog, so subclasses can override closing.
                Button(
                    onClick = { dismissDialog() },
                    modifier = Modifier.size(50.dp),
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(backgroundColor = colorHaze)
                ) {}
            }
            // Holds the subclass's form below the title row, with 16dp bottom padding in all
            // cases.
            Column(
                modifier = Modifier.wrapContentHeight().fillMaxWidth()
                    .padding(horizontal = if (isRetryEnabled) 16.dp else 0.dp)
                    .padding(bottom = 16.dp)
            ) {
                MainContent()
            }
        }
    }
    //endregion

    //region processing content
    @Composable
    protected fun ProcessingView() {
        val colors = MaterialTheme.colorScheme
        AndroidViewBinding(ViewDialogProcessBinding::inflate) {
            layout.setBackgroundColor(colors.background.toArgb())
            tvDialogProcessHint.setTextColor(colors.onSurface.toArgb())
        }
    }
    //endregion

    //region success content
    @Composable
    protected fun SuccessView() {
        val colors = MaterialTheme.colorScheme
        AndroidViewBinding(ViewDialogSuccessBinding::inflate) {
            dialogLayout.setBackgroundColor(colors.background.toArgb())
            descriptionText.setTextColor(colors.onSurface.toArgb())
            closeIcon.setColorFilter(colors.onSurface.toArgb())
            // When no message was given, the layout keeps its own text.
            successMessage?.let { descriptionText.text = it }

            // The extra close button appears only when the dialog can't be cancelled by back press
            // or an outside tap, giving the user a way out.
            if (!isCancelable) {
                closeButton.visibility = View.VISIBLE
                // invoke() returns Unit, which is non-null, so dismissDialog runs only when no
                // successAction was set.
                closeButton.setOnClickListener { successAction?.invoke() ?: dismissDialog() }
            } else {
                closeButton.visibility = View.GONE
            }
            closeIcon.setOnClickListener { successAction?.invoke() ?: dismissDialog() }
        }
    }
    //endregion

    //region failure content
    @Composable
    protected open fun FailureView() {
        val colors = MaterialTheme.colorScheme
        AndroidViewBinding(ViewDialogFailBinding::inflate) {
            dialogLayout.setBackgroundColor(colors.background.toArgb())
            tvEditFieldFailDetails.setTextColor(colors.onSurface.toArgb())
            ivDialogFailClose.setColorFilter(colors.onSurface.toArgb())
            // Calls dismiss() directly, so an overridden dismissDialog does not run from this
            // icon.
            ivDialogFailClose.setOnClickListener { dismiss() }
            // Does nothing when repeatAction is null.
            btnEditFieldFailAction.setOnClickListener { repeatAction?.invoke() }

            // Falls back to the raw title when no description is known for it
            tvEditFieldFailDetails.text =
                PanelErrorCode.findErrorDescription(requireContext(), failureTitle) ?: failureTitle
        }
    }

    @Composable
    protected open fun FailureNoRetryView() {
        val colors = MaterialTheme.colorScheme
        AndroidViewBinding(ViewDialogFailNoRetryBinding::inflate) {
            layout.setBackgroundColor(colors.background.toArgb())
            editFieldFailGetForm.setTextColor(colors.onSurface.toArgb())
            editFieldClose.setColorFilter(colors.onSurface.toArgb())
            editFieldClose.setOnClickListener { dismissDialog() }
            // Both texts were filled by changeToFailWindowNoRetry, with defaults when it got
            // nulls.
            tvMessage.text = noRetryTitle
            editFieldFailGetForm.text = noRetryMessage
        }
    }
    //endregion

    //region navigation helpers
    protected fun changeToEditWindow(cancelable: Boolean = true) {
        // Returns to the subclass's form; the stored failure and success values stay as they are
        // until the next helper overwrites them.
        isCancelable = cancelable
        state.value = DialogState.Editing
    }

    protected fun changeToFailWindow(onRepeatAction: () -> Unit, title: String? = null, cancelable: Boolean = true) {
        isCancelable = cancelable
        // The screen changes on the next recomposition, not during this call, so the fields set
        // below are in place before FailureView reads them.
        state.value = DialogState.Failure
        repeatAction = onRepeatAction
        // getString needs an attached fragment, so call these helpers only while attached.
        failureTitle = title ?: getString(R.string.base_error_title)
    }

    protected fun changeToFailWindowNoRetry(title: String?, message: String?, cancelable: Boolean = true) {
        isCancelable = cancelable
        state.value = DialogState.FailureNoRetry
        // Clears any retry callback left over from an earlier failure screen.
        repeatAction = null
        noRetryTitle = title ?: getString(R.string.base_error_title)
        // A null message becomes an empty string, so the message view is blanked, not left with
        // stale text.
        noRetryMessage = message ?: ""
    }

    protected fun changeToProcessingWindow() {
        // Processing is never cancelable, so back press or an outside tap can't dismiss the dialog
        // while a command is pending.
        isCancelable = false
        state.value = DialogState.Processing
    }

    protected fun changeToSuccessWindow(message: String? = null, cancelable: Boolean = true, action: (() -> Unit)? = null) {
        // A null message keeps the success layout's default text; a null action makes both close
        // controls fall back to dismissDialog.
        successMessage = message
        isCancelable = cancelable
        state.value = DialogState.Success
        successAction = action
    }
    //endregion

}
