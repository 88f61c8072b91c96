// Stand-in for Firebase Remote Config (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase.remoteconfig

/** Nothing is fetched, so the settings are accepted and have no effect. */
class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43200L

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings()
    }
}
