/*
 * Failure dialogs can be requested from any thread, because each public extension posts its work
 * through runOnUiThread before passing the activity's fragment manager to DialogHelper.
 */
package app.signup

import androidx.appcompat.app.AppCompatActivity
import commondialogs.DialogHelper

fun AppCompatActivity.showFailWithRetry(text: String?, onRetry: () -> Unit) {
    // onRetry is handed to a confirm dialog, and text, which may be null, is passed on unchanged.
    runOnUiThread { showFailWithRetryOnUiThread(onRetry, this, text) }
}

private fun showFailWithRetryOnUiThread(
    onRetry: () -> Unit,
    activity: AppCompatActivity,
    text: String?
) = DialogHelper.showConfirmDialog(onRetry, activity.supportFragmentManager, text)

fun AppCompatActivity.showFailWithoutRetry(text: String?) {
    runOnUiThread { showFailWithoutRetryOnUiThread(this, text) }
}

private fun showFailWithoutRetryOnUiThread(activity: AppCompatActivity, text: String?) = DialogHelper.showInfoDialog(activity.supportFragmentManager, text)
