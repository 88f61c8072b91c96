package org.dorbezo.mss.model.response

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class RestResponse<T> {

    @SerializedName("error")
    var error: ServerResponseError? = null

    @SerializedName("result")
    var result: T? = null

    /**
     * Failure depends only on error. A null result alone is not an error.
     */
    fun isAnyError(): Boolean = error != null

    /** The same check, for callers that read it as a property. */
    val isAnyError: Boolean
        @JvmName("anyError") get() = error != null
}
