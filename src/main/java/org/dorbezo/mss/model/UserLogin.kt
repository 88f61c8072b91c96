/*
 * Holds a login name and hashed password, serialized under Gson names.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class UserLogin(@SerializedName("login") var login: String? = null,
                     @SerializedName("password") var hashedPassword: String? = null)
