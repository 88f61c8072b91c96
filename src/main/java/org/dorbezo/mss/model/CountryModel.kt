/*
 * Country record read by Gson: a numeric id, a code, and three nullable names taken from the
 * name_uk, name_en and name_ru fields.
 */
package org.dorbezo.mss.model

import com.google.gson.annotations.SerializedName

data class CountryModel(
    @SerializedName("id") val id: Int,
    @SerializedName("code") val code: String,
    @SerializedName("name_uk") val nameUk: String?,
    @SerializedName("name_en") val nameEn: String?,
    @SerializedName("name_ru") val nameRu: String?
)
