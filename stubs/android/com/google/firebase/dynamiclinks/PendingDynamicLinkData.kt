// Stand-in for Firebase Dynamic Links (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase.dynamiclinks

import android.net.Uri

/** Never made here: getDynamicLink always completes with null. */
class PendingDynamicLinkData private constructor(val link: Uri?)
