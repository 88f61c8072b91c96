/*
 * Application subclass that, on start, initialises Firebase with Crashlytics collection, the
 * network monitor and a forced night theme. It then starts remote config with prepareRecaptcha as
 * a callback and listens to the server preferences. In prepareRecaptcha, the stored environment
 * key selects which accounts and which site key are read from remote config, and a reCAPTCHA
 * client is created on the main dispatcher. Results are kept in companion fields, which stay null
 * until this succeeds. Changing the environment key restarts the process.
 */
package org.dorbezo.mss

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate

import app.auth.JsonUtil
import app.common.Environments
import app.network.RemoteConfig as RemoteConfigManager
import app.network2.ServerConfig

import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaClient
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.dorbezo.mss.model.RemoteConfigKeys
import org.dorbezo.mss.model.network.EnvironmentKey
import org.dorbezo.mss.model.recaptcha.RecaptchaEndpoints

public class CustomApplication : Application(), OnSharedPreferenceChangeListener {

    private lateinit var serverPreferences: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        // Set first so that the companion's context getter works for everything started below.
        // Reading it before onCreate throws, because it is lateinit.
        instance = this
        FirebaseApp.initializeApp(applicationContext)
        initCrashlytics()
        NetworkMonitor.initialize(applicationContext)
        applyNightMode()
        RemoteConfigManager.initialize(::prepareRecaptcha)
        initServerPreferences()
    }

    /**
     * Only the environment key triggers a restart; changes to other keys are ignored.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        when (key) {
            "currentEnvironmentKey" -> restartApp()
        }
    }

    private fun applyNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    private fun initServerPreferences() {
        serverPreferences = ServerConfig.preferences(this)
        serverPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    private fun prepareRecaptcha() {
        loadAccounts()
        initializeRecaptchaClient()
    }

    private fun restartApp() {
        val context = applicationContext
        // The launch intent is rebuilt as a restart task, which clears the existing task before
        // starting the launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val cn = intent!!.component
        val mainIntent = Intent.makeRestartActivityTask(cn)
        context.startActivity(mainIntent)
        // Ending the process discards the companion fields, so the new process reloads accounts
        // and the client for the new environment.
        Runtime.getRuntime().exit(0)
    }

    private fun loadAccounts() {
        val environmentKey = ServerConfig.currentEnvironmentKey(this)
        // An unknown or missing key falls back to the first listed environment.
        val environment = Environments.environments.find { environment ->
            environment.keyValue == environmentKey
        } ?: Environments.environments.first()
        val endpoints = JsonUtil.fromJsonOrNull(
            RemoteConfigManager.getConfig()
                .getString(RemoteConfigKeys.ENDPOINTS_WITH_RECAPTCHA.value),
            RecaptchaEndpoints::class.java
        )
        // As an expression, this when must cover every EnvironmentKey value, so adding one
        // requires a branch here. A null endpoints object leaves accounts null.
        val recaptchaEndpoint = when (environment.key) {
            EnvironmentKey.DEV -> endpoints?.dev
            EnvironmentKey.QA -> endpoints?.qa
            EnvironmentKey.PROD -> endpoints?.prod
        }
        accounts = recaptchaEndpoint?.account
    }

    private fun initializeRecaptchaClient() {
        GlobalScope.launch(Dispatchers.Main) {
            Recaptcha.getClient(
                application = this@CustomApplication,
                siteKey = RemoteConfigManager.getConfig()
                    .getString(getRecaptchaKey())
            ).onSuccess { recaptchaClient ->
                CustomApplication.recaptchaClient = recaptchaClient
            }.onFailure { exception ->
                Log.e(
                    "CustomApplication",
                    "Failed to initialize recaptcha client, error: ",
                    exception
                )
            }
        }
    }

    private fun initCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    /**
     * Returns a remote config key name, not the site key itself. Only PROD selects the production
     * key; every other environment uses the dev key.
     */
    private fun getRecaptchaKey(): String {
        val environmentKey = ServerConfig.currentEnvironmentKey(this)
        val environment = Environments.environments.find { it.keyValue == environmentKey }
            ?: Environments.environments.first()
        return when (environment.key) {
            EnvironmentKey.PROD -> RemoteConfigKeys.GOOGLE_RECAPTCHA_KEY_PROD.value
            else -> RemoteConfigKeys.GOOGLE_RECAPTCHA_KEY_DEV.value
        }
    }

    companion object {
        /**
         * Stays null until initializeRecaptchaClient succeeds, and stays null if it fails.
         */
        private var recaptchaClient: RecaptchaClient? = null
        /**
         * Null until loadAccounts runs, and null if no endpoint entry matches.
         */
        private var accounts: List<String>? = null
        lateinit var instance: Application
            private set

        val context: Context
            get() = instance.applicationContext

        fun getRecaptchaClient() = recaptchaClient
        fun getAccounts() = accounts
    }
}
