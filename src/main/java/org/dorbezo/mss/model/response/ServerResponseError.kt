/*
 * Gson model of a server error that maps its numeric code or a colon-prefixed code in its text to
 * a localized string, and flags recaptcha errors.
 */
package org.dorbezo.mss.model.response

import android.content.Context

import com.google.gson.annotations.SerializedName

data class ServerResponseError(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("message") val message: String? = null,
    @SerializedName("errors") val errors: List<String>? = null
) {
    private fun getCodeFromErrors(): String? {
        // Only the last entry counts, so "12:Bad input" yields "12".
        return if (!errors.isNullOrEmpty()) errors.last().split(":")[0] else null
    }

    fun getCodeFromMessage(): String? {
        return message?.split(":")?.get(0)
    }

    fun getLocalizedDescription(context: Context): String? {
        // The errors list is tried before the message, and the numeric code field is ignored.
        val code: String = getCodeFromErrors() ?: getCodeFromMessage() ?: return null
        // Pads to three digits, so "7" looks up feature_error_code_007.
        val paddedCode = code.padStart(3, '0')
        val stringResId = context.resources.getIdentifier("feature_error_code_$paddedCode", "string", context.packageName)
        // getIdentifier gives 0 when no such string exists, so null is returned.
        return if (stringResId != 0) context.getString(stringResId) else null
    }

    fun getLocalizedDescriptionFromCode(context: Context): String? {
        if (code == 0) {
            return null
        } else {
            val paddedCode = code.toString().padStart(3, '0')
            val stringResId = context.resources.getIdentifier("feature_error_code_$paddedCode", "string", context.packageName)
            return if (stringResId != 0) context.getString(stringResId) else null
        }
    }

    fun getMessageWithoutCode(): String? {
        // Returns only the text between the first and second colon, or null when there is no
        // colon.
        return message?.split(":")?.getOrNull(1)
    }

    fun isRecaptchaError(): Boolean {
        // Also checks the message prefix, so a code left at 0 still counts.
        return code == 2000 || getCodeFromMessage() == "2000"
    }
}
