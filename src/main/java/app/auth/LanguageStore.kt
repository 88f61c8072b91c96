/*
 * Caches the first configured locale's language code, which stays "en" until updateLanguage runs
 * or when no locale is present.
 */
package app.auth

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat

object LanguageStore {
    var language: String = "en"
        private set

    fun updateLanguage(resources: Resources) {
        language = ConfigurationCompat.getLocales(resources.configuration)[0]?.language ?: "en"
    }
}
