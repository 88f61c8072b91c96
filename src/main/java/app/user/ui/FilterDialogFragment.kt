/*
 * Holds only companion helpers, which build dialog labels and map between a radio position and a
 * User field value for two settings. For each setting, pickPosition turns a user into the
 * preselected position, pickValue turns the chosen position back into a value, and buildUser wraps
 * that value in a minimal User.
 */
package app.user.ui

import androidx.lifecycle.ViewModel
import dialog.UserRadioGroupDialog.UserRadioGroupDialogData
import org.dorbezo.mss.R
import org.dorbezo.mss.model.User

/**
 * Backs the two-option user dialogs of EditUserFragment (mobile panic button and user
 * management). Position 0 is the first radio button (enabled), 1 the second (disabled).
 */
class FilterDialogFragment : ViewModel() {

    companion object {

        /**
         * Both dialogs reuse the user-management enabled and disabled labels for their two
         * options.
         */
        fun panicFieldType() = UserRadioGroupDialogData(
            R.string.users_panic_button_title,
            R.string.base_button_cancel,
            R.string.base_button_save,
            R.string.feature_panel_user_user_management_enabled,
            R.string.feature_panel_user_user_management_disabled
        )

        fun managementFieldType() = UserRadioGroupDialogData(
            R.string.users_management_title,
            R.string.base_button_cancel,
            R.string.base_button_save,
            R.string.feature_panel_user_user_management_enabled,
            R.string.feature_panel_user_user_management_disabled
        )

        /** The user to send: only the index and the chosen panic button value. */
        fun buildUserForPanic(index: Int, value: Int) = User(index, mobilePanicAllowed = value)

        fun pickValueForPanic(position: Int) =
            if (position == 0) User.MobilePanic.Allowed.value else User.MobilePanic.Prohibited.value

        /**
         * A user with the panic button enabled preselects position 0; saving position 1 then sends
         * Prohibited.value.
         */
        fun pickPositionForPanic(user: User) = if (user.isEnabledPanicButton) 0 else 1

        /** The user to send: only the index and the chosen management value (inverted field). */
        fun buildUserForManagement(index: Int, value: Int) = User(index, userManagementDisabled = value)

        fun pickValueForManagement(position: Int) =
            if (position == 0) User.Management.Allowed.value else User.Management.Prohibited.value

        /**
         * Mirrors pickValueForManagement, so reopening the dialog shows the position that was
         * saved.
         */
        fun pickPositionForManagement(user: User) = if (user.isUserManagementAllowed) 0 else 1
    }
}
