// Stand-in for Firebase Crashlytics (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase.crashlytics

/** Records nothing; only keeps the collection flag. */
class FirebaseCrashlytics private constructor() {

    @Volatile
    private var collectionEnabled = true

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
