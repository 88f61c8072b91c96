// Stand-in for Firebase Crashlytics (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase.crashlytics

/** Records nothing. */
class FirebaseCrashlytics private constructor() {

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {}

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
