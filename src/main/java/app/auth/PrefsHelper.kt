/*
 * Opens private SharedPreferences files by name and writes single typed values, each with its own
 * edit applied asynchronously.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences

object PrefsHelper {

    fun getPrefs(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * Builds a per-serial key, so serial 42 gives "42.dnsName".
     */
    fun dnsKey(serial: Long): String {
        return "$serial.dnsName"
    }

    /**
     * The distinct JVM name avoids a clash with the extension below, which compiles to the same
     * signature.
     */
    @JvmName("putValueTo")
    fun putValue(preferences: SharedPreferences, key: String, value: Any?) = preferences.putValue(key, value)

    /**
     * The String? branch also matches null, so null goes through putString. Any other type, such
     * as Double, throws.
     */
    fun SharedPreferences.putValue(key: String, value: Any?) {

        when (value) {
            is String? -> edit().putString(key, value).apply()
            is Int -> edit().putInt(key, value).apply()
            is Boolean -> edit().putBoolean(key, value).apply()
            is Float -> edit().putFloat(key, value).apply()
            is Long -> edit().putLong(key, value).apply()
            else -> throw UnsupportedOperationException("Not yet implemented")
        }

    }

}
