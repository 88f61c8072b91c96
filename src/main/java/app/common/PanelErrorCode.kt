/*
 * Maps panel error code strings to user-facing string resources. findErrorDescription looks a code
 * up among the entries and resolves its text with the given context.
 */
package app.common

import android.content.Context
import androidx.annotation.StringRes
import org.dorbezo.mss.R

enum class PanelErrorCode(
    val errorValue: String,
    @StringRes
    val description: Int
) {
    PinCodeAlreadyExists(
        errorValue = "318",
        description = R.string.feature_panel_error_comment_duplicate_pin
    ),

    PanelAccountAlreadyExists(
        errorValue = "211",
        description = R.string.feature_panel_error_comment_account_exist
    ),

    /**
     * Codes 6, 302 and 311 all resolve to the same device-not-ready text.
     */
    PanelUnknownState(
        errorValue = "6",
        description = R.string.feature_panel_error_comment_device_not_ready
    ),

    HardwareServerRequstTimeout(
        errorValue = "302",
        description = R.string.feature_panel_error_comment_device_not_ready
    ),

    PanelUnreachable(
        errorValue = "311",
        description = R.string.feature_panel_error_comment_device_not_ready
    ),

    PanelSessionExpired(
        errorValue = "316",
        description = R.string.feature_panel_error_disconnect_from_server_title
    ),

    ;

    companion object {
        /**
         * Returns null for a null or unknown code; the first entry whose errorValue matches wins,
         * so the values must stay distinct.
         */
        fun findErrorDescription(context: Context, errorCode: String?): String? {
            return values().find { it.errorValue == errorCode }?.resolveDescription(context)
        }

        private fun PanelErrorCode.resolveDescription(context: Context): String {
            return context.getString(description)
        }
    }
}
