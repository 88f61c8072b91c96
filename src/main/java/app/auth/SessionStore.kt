/*
 * Persists one AccountPanel as Gson JSON under a single key in a private preferences file.
 * clearSession wipes that whole file, not only the session key. getSession returns null when
 * nothing was saved, because Gson maps the empty default string to null.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences
import app.common.AccountPanel
import com.google.gson.Gson

object SessionStore {

    private fun prefs(applicationContext: Context): SharedPreferences {
        return PrefsHelper.getPrefs(applicationContext, "maksSetupPreferences")
    }

    fun clearSession(applicationContext: Context) {
        prefs(applicationContext)
            .edit()
            .clear()
            .apply()
    }

    fun saveSession(applicationContext: Context, session: AccountPanel) {
        with(PrefsHelper) {
            prefs(applicationContext).putValue(
                "maksSetup.sessionIsOverdue",
                Gson().toJson(session).toString()
            )
        }
    }

    fun getSession(applicationContext: Context): AccountPanel? {
        return Gson().fromJson(
            prefs(applicationContext)
                .getString("maksSetup.sessionIsOverdue", ""),
            AccountPanel::class.java
        )
    }

}
