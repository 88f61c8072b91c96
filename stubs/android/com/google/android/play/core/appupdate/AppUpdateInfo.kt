// Stand-in for Play In-App Updates (play app-update) (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.android.play.core.appupdate

class AppUpdateInfo internal constructor(private val availability: Int) {

    /** An UpdateAvailability constant. */
    fun updateAvailability(): Int = availability
}
