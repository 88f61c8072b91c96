/*
 * Shows a dialog for a missing connection, with a retry button and a close icon. A retry hides the
 * error views, shows a progress state and checks the connection through checkInternetFragment. On
 * success it runs the listener given to create and closes; otherwise a 500 ms timer brings back
 * the error views and the retry button. The timer is cancelled in onDestroyView so that onFinish
 * never touches a destroyed binding.
 */
package commondialogs

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import org.dorbezo.mss.R
import app.auth.viewBinding
import app.binding.NoInternetBinding as DialogNoInternetBinding
import org.dorbezo.mss.checkInternetFragment

class NoInternetDialog: BaseDialogFragment(R.layout.dialog_no_internet) {

    companion object {
        fun create(listener: () -> Unit): NoInternetDialog {
            return NoInternetDialog().apply {
                // onRetry is held only in memory, so an instance recreated by the system keeps the
                // empty default and a successful retry just closes.
                onRetry = listener }
        }
    }

    private val tag = NoInternetDialog::class.java.simpleName

    private var onRetry: () -> Unit = {}
    private val binding by viewBinding(DialogNoInternetBinding::bind)
    private var retryTimer: CountDownTimer? = null

    private fun showPrimaryViews() {
        binding.progressBar.visibility = View.VISIBLE
        binding.tvConnecting.visibility = View.VISIBLE
    }

    private fun showSecondaryViews() {
        binding.ivImage.visibility = View.VISIBLE
        binding.tvNoInternet.visibility = View.VISIBLE
    }

    private fun onRetryClicked() {
        binding.btnRepeat.visibility = View.GONE
        hideSecondaryViews()
        showPrimaryViews()
    }

    private fun startRetryTimer() {
        // Cancelling first stops repeated failures from leaving two timers that both flip the
        // views.
        retryTimer?.cancel()
        // The interval equals the total length, so the timer works as a single half-second delay
        // and onTick is ignored.
        retryTimer = object: CountDownTimer(500, 500) {
            override fun onTick(millisUntilFinished: Long) { /*NO_OP*/ }
            override fun onFinish() {
                binding.btnRepeat.visibility = View.VISIBLE
                hidePrimaryViews()
                showSecondaryViews()
            }
        }.apply { start() }
    }

    private fun hidePrimaryViews() {
        binding.progressBar.visibility = View.GONE
        binding.tvConnecting.visibility = View.GONE
    }

    private fun hideSecondaryViews() {
        binding.ivImage.visibility = View.GONE
        binding.tvNoInternet.visibility = View.GONE
    }

    private fun onRetryButtonClick(view: View) {
        onRetryClicked()
        showErrorDialog()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun showErrorDialog() {
        checkInternetFragment(
            actionOnHasInternet = { onRetry.invoke(); dismiss() },
            actionOnNoInternet = { startRetryTimer() }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnRepeat.setOnClickListener { onRetryButtonClick(it) }
        binding.ivClose.setOnClickListener { onCancelClick(it) }
        binding.btnRepeat.setText(R.string.base_button_retry)
    }

    override fun onDestroyView() {
        retryTimer?.cancel()
        retryTimer = null
        super.onDestroyView()
    }
}
