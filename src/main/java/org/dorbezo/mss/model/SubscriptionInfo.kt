/*
 * Pairs a command id with an Rx Subject of T, both with Gson field names.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName
import io.reactivex.rxjava3.subjects.Subject

class SubscriptionInfo<T>(
    @SerializedName("commandId")
    val commandId: Long,
    @SerializedName("subject")
    val subject: Subject<T>,
)
