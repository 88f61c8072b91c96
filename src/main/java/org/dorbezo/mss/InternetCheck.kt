/*
 * Extension helpers that run an action only when NetworkMonitor.connectivity reports a network,
 * plus small helpers for colours, LiveData observation and posting to the UI thread. The activity
 * and fragment entry points first resolve a FragmentManager and then hand off to
 * checkInternetOrDialog. That function runs the action when connected. Otherwise it runs the
 * caller's fallback, or, for the "Only" variants that pass no fallback, shows a NoInternetDialog
 * built around the action. NetworkMonitor.initialize must have run before any check, because
 * reading the lateinit connectivity earlier throws. The fragment variants force
 * getActivityFragmentManager() with !!.
 */
package org.dorbezo.mss

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.auth.getActivityFragmentManager
import commondialogs.DialogHelper
import commondialogs.NoInternetDialog

fun AppCompatActivity.checkInternetActivity(
    actionOnHasInternet: () -> Unit,
    actionOnNoInternet: () -> Unit,
) = checkInternetOrDialog(supportFragmentManager, actionOnHasInternet, actionOnNoInternet)

fun Fragment.checkInternetFragment(actionOnHasInternet: () -> Unit, actionOnNoInternet: () -> Unit) =
    checkInternetOrDialog(getActivityFragmentManager()!!, actionOnHasInternet, actionOnNoInternet)

/**
 * The fallback is nullable only so that checkInternetOnly can reach the dialog branch. The public
 * two-callback wrappers always pass a non-null fallback, so they never show the dialog.
 */
private fun checkInternetOrDialog(
    fragmentManager: FragmentManager,
    actionOnHasInternet: () -> Unit,
    actionOnNoInternet: (() -> Unit)?,
) {
    if (NetworkMonitor.connectivity.isConnected) {
        actionOnHasInternet()
    } else {
        if (actionOnNoInternet != null) {
            actionOnNoInternet()
        } else {
            // The dialog is given the original success action, not a fallback. Nothing in this
            // branch runs that action directly.
            showNoInternetDialog(
                fragmentManager = fragmentManager,
                actionOnHasInternet = actionOnHasInternet
            )
        }
    }
}

fun AppCompatActivity.checkInternetActivityOnly(actionOnHasInternet: () -> Unit) =
    checkInternetOnly(supportFragmentManager, actionOnHasInternet)

fun Fragment.checkInternetFragmentOnly(actionOnHasInternet: () -> Unit) =
    checkInternetOnly(getActivityFragmentManager()!!, actionOnHasInternet)

private fun checkInternetOnly(fragmentManager: FragmentManager, actionOnHasInternet: () -> Unit) {
    checkInternetOrDialog(
        fragmentManager = fragmentManager,
        actionOnHasInternet = actionOnHasInternet,
        actionOnNoInternet = null
    )
}

fun Context.getColor(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Uses context!!, so calling this on a fragment with no context throws a NullPointerException.
 */
fun Fragment.getColor(colorRes: Int): Int = ContextCompat.getColor(context!!, colorRes)

fun <T> LiveData<T>.observeLiveData(lifecycleOwner: LifecycleOwner, function: (T) -> Unit) =
    observe(lifecycleOwner) { function(it) }

private fun invokeAction(action: () -> Unit) = action()

/**
 * If the fragment has no activity, the action is silently dropped and never runs.
 */
fun Fragment.runOnUiThread(action: () -> Unit) {
    activity?.runOnUiThread { invokeAction(action) }
}

fun TextView.setTextColorRes(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

/**
 * Both public overloads post to the UI thread before touching the fragment manager. The fragment
 * overload does nothing when the fragment has no activity.
 */
fun AppCompatActivity.showNoInternetDialog(actionOnHasInternet: () -> Unit) {
    runOnUiThread { showNoInternetDialogActivity(this, actionOnHasInternet) }
}

fun Fragment.showNoInternetDialog(actionOnHasInternet: () -> Unit) {
    activity?.runOnUiThread { showNoInternetDialogFragment(this, actionOnHasInternet) }
}

/**
 * Shared by the connectivity check and both UI-thread wrappers, so the dialog is created and shown
 * in one place.
 */
private fun showNoInternetDialog(fragmentManager: FragmentManager, actionOnHasInternet: () -> Unit) {
    val noInternetDialog = NoInternetDialog.create(actionOnHasInternet)

    DialogHelper.showDialogFragment(
        dialogFragment = noInternetDialog,
        manager = fragmentManager
    )
}

private fun showNoInternetDialogActivity(activity: AppCompatActivity, actionOnHasInternet: () -> Unit) {
    showNoInternetDialog(
        fragmentManager = activity.supportFragmentManager,
        actionOnHasInternet = actionOnHasInternet
    )
}

private fun showNoInternetDialogFragment(fragment: Fragment, actionOnHasInternet: () -> Unit) {
    showNoInternetDialog(
        fragmentManager = fragment.getActivityFragmentManager()!!,
        actionOnHasInternet = actionOnHasInternet
    )
}
