// Stand-in for Firebase Dynamic Links (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks internal constructor() {

    /** No network: there is never a pending dynamic link, so this completes with null. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> = Tasks.forResult(null)
}
