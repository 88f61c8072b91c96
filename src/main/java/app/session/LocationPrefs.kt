/*
 * Stores the chosen country in its own preferences file as an id string and a code under separate
 * keys. hasLocation checks only the code, so after clear it still returns true, and isNoCountry
 * tells that marker apart from a real country.
 */
package app.session

import android.content.Context
import android.content.SharedPreferences
import app.auth.PrefsHelper
import org.dorbezo.mss.model.CountryModel

object LocationPrefs {

    private const val K_LOCATION_KEY = "maksSetup.location.key"
    private const val K_LOCATION_ID = "maksSetup.location.id"
    private const val NO_COUNTRY_KEY = "noCountryKey"

    private fun prefs(context: Context): SharedPreferences =
        PrefsHelper.getPrefs(context, "maksSetup.location")

    fun getKey(context: Context): String? =
        prefs(context).getString(K_LOCATION_KEY, null)

    fun getId(context: Context): String? =
        prefs(context).getString(K_LOCATION_ID, null)

    fun hasLocation(context: Context): Boolean =
        getKey(context) != null

    fun isNoCountry(context: Context): Boolean =
        getKey(context) == NO_COUNTRY_KEY

    fun clear(context: Context) {
        // Маркира, че няма избрана държава.
        val preferences = prefs(context)
        // Each value is written through its own editor and apply, so the two writes are queued
        // separately and are not committed as one unit.
        preferences.edit().putString(K_LOCATION_ID, NO_COUNTRY_KEY).apply()
        preferences.edit().putString(K_LOCATION_KEY, NO_COUNTRY_KEY).apply()
    }

    fun save(context: Context, country: CountryModel) {
        val preferences = prefs(context)
        preferences.edit().putString(K_LOCATION_ID, country.id.toString()).apply()
        preferences.edit().putString(K_LOCATION_KEY, country.code).apply()
    }
}
