// Stand-in for Play In-App Updates (play app-update) (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.android.play.core.install.model

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}
