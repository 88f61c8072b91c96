/*
 * Lists three languages, each with a name resource and a two-letter code used as the server value.
 * getValuesAsLanguageInfo maps every entry, in declaration order, to a LanguageInfo that carries
 * only that code, with its other two arguments null, so the result is always uk, ru, en.
 */
package org.dorbezo.mss.model

import androidx.annotation.StringRes
import app.auth.LanguageStore
import org.dorbezo.mss.R
import org.dorbezo.mss.model.language.LanguageInfo
import java.util.Locale

internal enum class OptionsLocale(@StringRes val nameRes: Int, val serverValue: String) {
    Ukrainian(R.string.feature_user_email_language_uk, "uk"),
    Russian(R.string.feature_user_email_language_ru, "ru"),
    English(R.string.feature_user_email_language_en, "en");

  companion object {
      fun getValuesAsLanguageInfo(): List<LanguageInfo> {
          val currentLocale = Locale(LanguageStore.language)

          return OptionsLocale.values().
          map {
              LanguageInfo(it.serverValue, null, null)
          }
      }
  }
}
