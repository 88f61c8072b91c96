/*
 * Holds an access token, its permissions and an expiration value as a Serializable object. equals
 * and hashCode are overridden because generated data-class equality compares Array fields by
 * reference. These versions compare permissions by content instead.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserTokenInfo(
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("permissions")
    val permissions: Array<String>? = null,
    @SerializedName("expiration")
    val timeTokenIsValid: Long? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a subclass instance never counts as equal.
        if (javaClass != other?.javaClass) return false

        other as UserTokenInfo

        if (accessToken != other.accessToken) return false
        if (timeTokenIsValid != other.timeTokenIsValid) return false
        // Two null arrays match, but a null array never matches a non-null one.
        if (permissions != null) {
            if (other.permissions == null) return false
            if (!permissions.contentEquals(other.permissions)) return false
        } else if (other.permissions != null) return false

        return true
    }

    /**
     * Mixes the fields with factor 31. It uses the content hash of permissions so the result
     * agrees with equals, and null fields add 0.
     */
    override fun hashCode(): Int {
        var result = accessToken?.hashCode() ?: 0
        result = 31 * result + (permissions?.contentHashCode() ?: 0)
        result = 31 * result + (timeTokenIsValid?.hashCode() ?: 0)
        return result
    }
}
