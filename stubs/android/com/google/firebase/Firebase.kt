// Stand-in for Firebase (firebase-common) (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase

/** Receiver of the Firebase extensions (com.google.firebase.Firebase; the ktx one is in .ktx). */
object Firebase
