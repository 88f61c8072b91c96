/*
 * Carries a language entry parsed from JSON and turns its code into a language name written in the
 * language that LanguageStore holds.
 */
package org.dorbezo.mss.model.language

import com.google.gson.annotations.SerializedName

import java.util.Locale

import app.auth.LanguageStore

data class LanguageInfo(
    @SerializedName("code")
    val code: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("is_default")
    val isDefault: Boolean?
) {

    fun getLocalizedName(): String? {
        val displayLang = Locale(LanguageStore.language)
        // No language name without a code
        val locale = code?.let { Locale(it) }
        // For code "de" while the store holds "en", this gives "German".
        return locale?.getDisplayLanguage(displayLang)
    }

}
