// Stand-in for Play In-App Updates (play app-update) (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.android.play.core.appupdate

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.model.UpdateAvailability

/** An app store that answers "no update available" unless a test says otherwise. */
object AppUpdateManagerFactory {

    @Volatile
    private var updateAvailableForTest = false

    /**
     * Ignores context and never asks the Play Store, unlike the library; the answer is an
     * already-complete Task.
     */
    @JvmStatic
    fun create(context: Context): AppUpdateManager = object : AppUpdateManager {
        override val appUpdateInfo: Task<AppUpdateInfo>
            get() = Tasks.forResult(
                AppUpdateInfo(
                    if (updateAvailableForTest) UpdateAvailability.UPDATE_AVAILABLE
                    else UpdateAvailability.UPDATE_NOT_AVAILABLE
                )
            )
    }

    /**
     * Tests only (app code never calls this): true makes later appUpdateInfo answers
     * UPDATE_AVAILABLE. It is static, so it stays set across tests until set back to false.
     */
    @VisibleForTesting
    @JvmStatic
    fun setUpdateAvailableForTest(available: Boolean) {
        updateAvailableForTest = available
    }
}
