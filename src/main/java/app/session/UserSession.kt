/*
 * Keeps the logged-in user and web user as Gson JSON and the version name as a plain string, all
 * in one preferences file. logout closes the web socket, hands a logout event to the account
 * server through a token callback, wipes that file and the AuthorizedUser session, then opens the
 * login screen as a fresh task, optionally passing the last email along.
 */
package app.session

import android.content.Context
import android.content.Intent
import app.auth.AuthorizedUser
import app.auth.GsonHolder
import app.auth.PrefsHelper
import app.net.WebSocketManager
import app.network3.RestApiServerConnectivityManager
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.model.LogUserEvent
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.remoteConfig.UserLoginActivity

object UserSession {

    private const val K_USER_GSON = "maksSetup.user"
    private const val K_WEB_USER_GSON = "maksSetup.webUser"
    private const val K_VERSION_NAME = "maksSetup.versionName"

    private fun prefs(context: Context) =
        PrefsHelper.getPrefs(context, "maksSetupPreferenceUser")

    fun clear2(context: Context) {
        prefs(context).edit().clear().apply()
    }

    /** Връща true, когато има запазени и login, и парола. */
    fun hasCredentials(context: Context): Boolean {
        val user = getUser(context)

        // A missing user yields false, because both safe calls give null and null counts as blank.
        return !user?.login.isNullOrBlank()
                && !user?.hashedPassword.isNullOrBlank()

    }

    fun logout(context: Context,rememberedLogin:Boolean=true) {
        WebSocketManager.instance.close("logout from menu")

        // Both completion callbacks dispose the composite, so its subscription is released whether
        // the event send succeeds or fails.
        AuthorizedUser.requireToken{token->
            val compositeDisposable = CompositeDisposable()
            val scheduler: Scheduler = Schedulers.single()

            RestApiServerConnectivityManager.connectToAccountServer(
                compositeDisposable,
                { accountServerApi ->
                    accountServerApi.sendUserEvent(   token,
                        LogUserEvent.Logout.value
                    )
                },
                { compositeDisposable.dispose() },
                { compositeDisposable.dispose() },
                scheduler
            )
        }

        clear2(context)
        // The email is read before clearSession runs, so the login screen can be prefilled when
        // rememberedLogin is true.
        val rememberedLoginValue=AuthorizedUser.getEmail()
        AuthorizedUser.clearSession()
        val intent = Intent(context, UserLoginActivity::class.java)
        // Together these flags start the login screen in a new task and clear the existing back
        // stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if(rememberedLogin) intent.putExtra("pastLoginKey",rememberedLoginValue)
        context.startActivity(intent)
    }

    // -------- GSON Getters --------

    fun getUser(context: Context): UserLogin? =
        GsonHolder.gson.fromJson(prefs(context).getString(K_USER_GSON, ""), UserLogin::class.java)

    fun getWebUser(context: Context): UserWeb? =
        GsonHolder.gson.fromJson(prefs(context).getString(K_WEB_USER_GSON, ""), UserWeb::class.java)

    fun getVersionName(context: Context): String? =
        prefs(context).getString(K_VERSION_NAME, null)

    // -------- GSON Setters --------

    fun setUser(context: Context, user: UserLogin) {
        PrefsHelper.putValue(prefs(context), K_USER_GSON, GsonHolder.gson.toJson(user))
    }

    fun setWebUser(context: Context, webUser: UserWeb) {
        PrefsHelper.putValue(prefs(context), K_WEB_USER_GSON, GsonHolder.gson.toJson(webUser))
    }

    fun setVersionName(context: Context, versionName: String) {
        PrefsHelper.putValue(prefs(context), K_VERSION_NAME, versionName)
    }

}
