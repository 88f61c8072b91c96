// Stand-in for Play In-App Updates (play app-update) (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.android.play.core.appupdate

import com.google.android.gms.tasks.Task

interface AppUpdateManager {
    val appUpdateInfo: Task<AppUpdateInfo>
}
