/*
 * Models a websocket server reply carrying a command id, an optional JSON payload and an optional
 * error string, behind a private constructor. Callers can turn an error into a thrown exception
 * through the RxJava consumer, check whether the reply failed, or look up a localized message for
 * its error code.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.JsonUtil
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import io.reactivex.rxjava3.functions.Consumer

class WebSocketResponse private constructor(
    @SerializedName("server") val server: String?,
    @SerializedName("commandId") val commandId: Long,
    @SerializedName("data") val data: JsonElement?,
    @SerializedName("error") val error: String?
) {

    companion object {
        fun consumerCheckError(): Consumer<WebSocketResponse> {
            return Consumer { serverReply ->
                if (serverReply.error != null) {
                    throw RuntimeException(serverReply.error)
                }
            }
        }
    }

    /**
     * A reply fails when its data decodes as boolean false or the error is set; a null result from
     * the parse does not count as failure.
     */
    fun failed() = JsonUtil.fromJsonOrNull(data.toString(), Boolean::class.java) == false || error != null

    fun getLocalizedErrorDescription(context: Context): String? {
        // Error codes are left-padded with zeros to three digits in the resource names
        val normalizedErrorCode = "0".repeat(maxOf(0, 3 - (error?.length ?: 0))) + this.error
        // For example, error "42" is padded to "042", giving feature_error_code_042; codes of
        // three or more characters are used unpadded.
        val resourceName = "feature_error_code_$normalizedErrorCode"
        val resourceId = context.resources.getIdentifier(
            resourceName,
            "string",
            context.packageName
        )
        // getIdentifier returns 0 when no such string resource exists, so unknown codes yield
        // null.
        return if (resourceId != 0) {
            context.getString(resourceId)
        } else {
            null
        }
    }
}
