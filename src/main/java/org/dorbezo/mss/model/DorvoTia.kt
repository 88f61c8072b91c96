/*
 * Holds an indexed Entity's account, main and reserve server addresses, test period, protocol and
 * encryption key under Gson names, with mutable fields that default to null.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class DorvoTia(
    override val index: Int = -1,
    @SerializedName("account") var account: Long? = null,
    @SerializedName("main") var main: ServerAddress? = null,
    @SerializedName("reserve") var reserve: ServerAddress? = null,
    @SerializedName("testPeriod") var testPeriod: Int? = null,
    @SerializedName("protocol") var communicationProtocol: Int? = null,
    @SerializedName("encryptionKey") var siaEncryptionKey: String? = null) : Entity{

    /**
     * Formats account as lowercase hexadecimal with no prefix, so 255 gives "ff"; a null account
     * gives an empty string.
     */
    val accountToString: String get() { return account?.toString(16) ?: "" }
}
