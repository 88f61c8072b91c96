// Stand-in for Firebase KTX (firebase-common-ktx) (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase.ktx

/** Receiver of the ktx extensions (e.g. Firebase.dynamicLinks). */
object Firebase
