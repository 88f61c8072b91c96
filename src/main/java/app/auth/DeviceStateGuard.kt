/*
 * Gates user actions on an alarm panel's state: each guard runs the given action only when the
 * panel settings report it online and no group is armed, and otherwise shows an error dialog
 * through DialogHelper. Device-specific guards first reject a device whose signal has disappeared,
 * then apply the panel checks. guardEditable and isEditable add a normal-power check, and panel
 * and group state is re-read from EntityLabs on each call.
 */
package app.auth

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.extender.EntityLabs
import commondialogs.DialogHelper
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio

object DeviceStateGuard {

    /**
     * The lab reference is taken once when the object is initialised; its values are read again on
     * every isAnyGroupArmed access.
     */
    private val groupsState = EntityLabs.groupsLab
    val isAnyGroupArmed: Boolean
        get() = groupsState.values2().any { it.isArmed }

    fun guardFragmentArmedAndOnline(fragment: Fragment, invokable: () -> Unit) {
        // requireActivity throws if the fragment is not attached to an activity.
        guardArmedAndOnline(fragment.requireActivity(), invokable)
    }

    fun guardArmedAndOnline(activity: FragmentActivity?, invokable: () -> Unit) {
        // Order sets which dialog appears: an offline panel shows the offline message even when a
        // group is armed.
        when {
            isOffline -> showOfflineOrArmedError(activity)
            isAnyGroupArmed -> showDisarmPanelError(activity)
            else -> invokable()
        }
    }

    fun guardKeyboard(activity: FragmentActivity?, invokable: () -> Unit, keyboard: Keyboard) {
        when {
            // A keyboard without signal is rejected before the panel checks, so its dialog wins
            // over the offline or armed messages.
            keyboard.isSignalDisappeared -> showKeyboardOfflineError(activity)
            else -> guardArmedAndOnline(activity, invokable)
        }
    }
    fun guardRelay(activity: FragmentActivity?, invokable: () -> Unit, relay: Relay) {
        when {
            relay.isSignalDisappeared -> showDeviceOfflineError(activity)
            else -> guardArmedAndOnline(activity, invokable)
        }
    }

    /**
     * Shared by the relay, repeater, sensor and RalveVio guards; the keyboard guard shows the same
     * text through its own helper.
     */
    private fun showDeviceOfflineError(activity: FragmentActivity?) {
        DialogHelper.showDialogWithCode(activity?.supportFragmentManager,
            R.string.feature_changes_are_prohibited_when_device_armed_or_offline)
    }

    fun guardRepeater(activity: FragmentActivity?, invokable: () -> Unit, repeater: Repeater) {
        when {
            repeater.isSignalDisappeared -> showDeviceOfflineError(activity)
            else -> guardArmedAndOnline(activity, invokable)
        }
    }

    fun guardSensor(activity: FragmentActivity?, invokable: () -> Unit, sensor: Sensor) {
        when {
            sensor.isSignalDisappeared -> showDeviceOfflineError(activity)
            else -> guardArmedAndOnline(activity, invokable)
        }
    }

    fun guardRalveVio(activity: FragmentActivity?, invokable: () -> Unit, ralveVio: RalveVio) {
        when {
            ralveVio.isSignalDisappeared -> showDeviceOfflineError(activity)
            else -> guardArmedAndOnline(activity, invokable)
        }
    }

    /**
     * As a member extension it can be called only where DeviceStateGuard is in scope, such as
     * inside with(DeviceStateGuard).
     */
    fun Fragment.guardFragmentEditable(invokable: () -> Unit) {
        guardEditable(requireActivity(), invokable)
    }

    /**
     * Stricter than guardArmedAndOnline: power is checked last, so its dialog appears only for an
     * online panel with no group armed.
     */
    fun guardEditable(activity: FragmentActivity?, invokable: () -> Unit) {
        when {
            isOffline -> showOfflineOrArmedError(activity)
            isAnyGroupArmed -> showDisarmPanelError(activity)
            isPowerOff -> showPowerOffError(activity)
            else -> invokable()
        }
    }

    /**
     * Gives the same verdict as guardEditable without showing any dialog.
     */
    fun isEditable(): Boolean {
        return !isOffline && !isAnyGroupArmed && !isPowerOff
    }

    private val isPowerOff: Boolean
        get() = !PanelInfo.hasNormalPower(EntityLabs.panelSettingsLab.item)

    val isOffline: Boolean
        get() = !PanelInfo.isOnline(EntityLabs.panelSettingsLab.item)

    private fun showPowerOffError(activity: FragmentActivity?) {
        DialogHelper.showDialogWithCode(
            activity?.supportFragmentManager,
            R.string.feature_error_editing_is_forbidden_power_off_comment
        )
    }

    private fun showOfflineOrArmedError(activity: FragmentActivity?) {
        DialogHelper.showDialogWithCode(
            activity?.supportFragmentManager,
            R.string.feature_panel_error_offline_or_armed_offline_comment
        )
    }

    private fun showDisarmPanelError(activity: FragmentActivity?) {
        DialogHelper.showDialogWithCode(
            activity?.supportFragmentManager,
            R.string.feature_panel_error_comment_disarm_panel
        )
    }

    private fun showKeyboardOfflineError(activity: FragmentActivity?) {
        DialogHelper.showDialogWithCode(
            activity?.supportFragmentManager,
            R.string.feature_changes_are_prohibited_when_device_armed_or_offline
        )
    }

    /**
     * The alarm-server account line of the panel header, for example "Account: 1a2b" (the account
     * in hex, as DorvoTia shows it). Empty while no panel settings are cached.
     */
    fun getAccountText(panel: PanelSettings?, context: Context): String =
        if (panel == null) "" else
            "${context.getString(R.string.feature_panel_alarm_server_account)}: ${EntityLabs.dorvoTia?.accountToString ?: ""}"
}
