/*
 * Picks display text for alarm stations and messages from the primary locale of the context's
 * configuration, falling back when localized text is missing.
 */
package app.auth

import brivator.AlarmStation
import android.content.Context
import androidx.core.os.ConfigurationCompat
import app.messages.MessageModel

object AlarmStationNames {

    /**
     * Uses the per-language text when it is non-blank, else the station's own description, else an
     * empty string; a blank description is returned as is.
     */
    fun getLocalizedDescription(context: Context, alarmStation: AlarmStation): String {
        return getDescriptionForLanguage(context, alarmStation).takeIf { it.isNullOrBlank().not() }
            ?: alarmStation.description
            ?: ""
    }

    fun getLocalizedName(context: Context, alarmStation: AlarmStation): String {
        return getNameForLanguage(context, alarmStation).takeIf { it.isNullOrBlank().not() }
            ?: alarmStation.name
            ?: ""
    }

    /**
     * Returns null when there is no first locale or its language, such as "de", has no Language
     * entry.
     */
    fun getCurrentLanguage(context: Context): Language? {
        val currentLanguage = ConfigurationCompat.getLocales(context.resources.configuration)[0]?.language
        return Language.values().find { it.value == currentLanguage }
    }

    private fun getDescriptionForLanguage(context: Context, alarmStation: AlarmStation): String? {
        // Every language takes the else branch, so this returns the station's unlocalized
        // description.
        return when (getCurrentLanguage(context)) {
            else -> alarmStation.description
        }
    }

    private fun getNameForLanguage(context: Context, alarmStation: AlarmStation): String? {
        return when (getCurrentLanguage(context)) {
            else -> alarmStation.name
        }
    }
    fun getLocalizedMessage(context: Context, messageModel: MessageModel):String {
        // A null or unlisted language falls back to the English body.
        return when (getCurrentLanguage(context)) {
            Language.EN -> messageModel.bodyEn
            Language.RU -> messageModel.bodyRu
            Language.UK -> messageModel.bodyUk
            else -> messageModel.bodyEn
        }
    }

    enum class Language(val value : String) {
        EN("en"),
        RU("ru"),
        UK("uk")
    }
}
