// Stand-in for Firebase (firebase-common) (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(internal val context: Context) {

    companion object {
        private var default: FirebaseApp? = null

        /**
         * Returns the default app; it is made anew when the application context changes (each
         * Robolectric test has its own Application).
         */
        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp {
            val appContext = context.applicationContext ?: context
            return default?.takeIf { it.context === appContext }
                ?: FirebaseApp(appContext).also { default = it }
        }

        /** For the other stand-ins: the default app, as FirebaseApp.getInstance() gives it. */
        @Synchronized
        internal fun defaultApp(): FirebaseApp = checkNotNull(default) {
            "Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first."
        }
    }
}
