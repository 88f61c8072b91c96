/*
 * Lists user roles; Gson's SerializedName maps each constant to and from its lowercase JSON
 * string.
 */
package app.profile

import com.google.gson.annotations.SerializedName

/**
 * Роли пользователей в приложении.
 */
enum class UserRole {

    @SerializedName("user") User,

    @SerializedName("engineer") Engineer,

    @SerializedName("admin") Admin,

    @SerializedName("superadmin") Superadmin,

    @SerializedName("makssetup") Makssetup,

    @SerializedName("manager") Manager,

}
