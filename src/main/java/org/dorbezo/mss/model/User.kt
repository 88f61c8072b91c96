/*
 * Models a user record that Gson reads from JSON, with every field except index nullable. The
 * computed properties turn raw integer flags into booleans by comparing them with the values of
 * the nested enums. A null flag therefore never matches and reads as false. Polarity is mixed:
 * userManagementDisabled treats 0 as allowed, while the other flags treat 1 as allowed.
 */
package org.dorbezo.mss.model

import android.content.Context
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

data class User(
        @SerializedName("index")
        override val index : Int,

        @SerializedName("name")
        var name : String? = null,

        // Bit map field. See [User.isAdmin].
        @SerializedName("state")
        var state : Int? = null,

        @SerializedName("pinCode")
        var pinCode : Int? = null,

        @SerializedName("maksMobileLogin")
        var maksMobileLogin: String? = null,

        @SerializedName("mobilePanicAllowed")
        var mobilePanicAllowed: Int? = null,

        @SerializedName("phoneNumber")
        var phoneNumber: String? = null,

        @SerializedName("callOnAlarm")
        var callOnAlarm: Int? = null,

        // Allowed group indexes; -1 means all groups are allowed.
        @SerializedName("groupsAllowed")
        var groupsAllowed: List<Int>? = null,

        /***
         * 0 -> Allowed, 1-> Prohibited
         */
        @SerializedName("userManagementDisabled")
        var userManagementDisabled: Int? = null,

        /***
         * 0 -> Prohibited, 1 -> Allowed
         */
        @SerializedName("mobileAppAllowed")
        var mobileAppAllowed: Int? = null,
) : Entity {

    /**
     * True only when the list holds the wildcard -1. A null list gives false; for example, [2, -1]
     * gives true.
     */
    val isAllGroupsAllowed get() = groupsAllowed?.contains(-1) ?: false

    /**
     * Matches the group's index directly or through the wildcard. A null list yields false, since
     * null == true is false.
     */
    fun isGroupBelongsToUser(group: Group) = groupsAllowed?.contains(group.index) == true || isAllGroupsAllowed

    val isCallOnAlarm get() = callOnAlarm == CallOnAlarm.Enabled.value

    val isEnabledPanicButton get() = mobilePanicAllowed == MobilePanic.Allowed.value

    // Bit 6 of the state bit map marks an administrator.
    val isAdmin get() = ((state ?: 0) and 0x40) != 0

    /**
     * Compares case-insensitively. If both the login and the owner email are null, including when
     * data is null, String?.equals returns true.
     */
    fun isPanelOwner(data: AccountPanelData?) = maksMobileLogin.equals(data?.ownerEmail, true)

    val isMobileAppAllowed get() = mobileAppAllowed == MobileApp.Allowed.value

    /**
     * A null login gives false because null == false is false. An empty or whitespace-only login
     * also gives false.
     */
    val isEmailPresent get() = maksMobileLogin?.isBlank() == false

    /**
     * Management.Allowed is 0, so a null field reads as not allowed.
     */
    val isUserManagementAllowed get() = userManagementDisabled == Management.Allowed.value

    /**
     * A null or blank name falls back to the localized generic label plus the index, for example
     * "<label> 3" for index 3.
     */
    fun localizedName(context: Context) = if (name.isNullOrBlank())
            context.getString(R.string.base_entity_user) + " " + index
        else name.toString()

    /**
     * Always prefixed with "+", so a null number yields just "+".
     */
    val formattedPhoneNumber: String
        get() = "+" + (phoneNumber ?: "")

    /**
     * -1 means no PIN, the same as null.
     */
    val pinCodeAssigned: Boolean
        get() = pinCode != null && pinCode != -1

    enum class MobilePanic(val value: Int) {
        Prohibited(0x00),
        Allowed(0x01)
    }

    enum class CallOnAlarm(val value: Int) {
        Disabled(0x00),
        Enabled(0x01)
    }

    /**
     * nameRes points to a yes/no string for display.
     */
    enum class MobileApp(val value: Int, @StringRes val nameRes: Int) {
        Prohibited(0x00, R.string.feature_arm_confirmation_state_no),
        Allowed(0x01, R.string.feature_arm_confirmation_state_yes),
    }

    enum class Management(val value: Int) {
        // Values are inverted.
        Prohibited(0x01),
        /**
         * Allowed is 0 because the field it is compared with is a "disabled" flag.
         */
        Allowed(0x00)
    }

}
