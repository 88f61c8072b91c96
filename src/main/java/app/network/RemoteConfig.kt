/*
 * Sets Firebase Remote Config to a 10-second minimum fetch interval with XML defaults, then
 * fetches and activates values and notifies the caller.
 */
package app.network

import com.google.firebase.Firebase as FirebaseRoot
import app.remoteconfig.getRemoteConfig
import app.remoteconfig.remoteConfigSettings
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.dorbezo.mss.R

object RemoteConfig {

    /**
     * Gets the Firebase remote config instance.
     */
    fun getConfig(): FirebaseRemoteConfig {
        return FirebaseRoot.getRemoteConfig()
    }

    /**
     * Initializes the Firebase remote config.
     */
    fun initialize(onComplete: () -> Unit) {
        val configSettings = remoteConfigSettings {
            // Fetches within ten seconds of the last one are served from the cached values.
            minimumFetchIntervalInSeconds = 10
        }

        getConfig().setConfigSettingsAsync(configSettings)
        // In-app default values come from an XML resource.
        getConfig().setDefaultsAsync(R.xml.remote_config_defaults)
        // The settings and defaults tasks are not awaited before the fetch starts.
        addCompleteListener(onComplete)
    }

    private fun addCompleteListener(onComplete: () -> Unit) {
        getConfig().fetchAndActivate().addOnCompleteListener { task ->
            invokeOnComplete(onComplete, task)
        }
    }

    private fun invokeOnComplete(onComplete: () -> Unit, task: Task<*>) {
        task.isSuccessful
        // onComplete runs after both successful and failed fetches, so callers read whatever
        // values are active, defaults included.
        onComplete()
    }
}
