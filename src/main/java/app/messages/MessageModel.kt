/*
 * Holds one message as parsed by Gson: body text in three languages, a read flag, a numeric id and
 * a creation time.
 */
package app.messages

import com.google.gson.annotations.SerializedName

data class MessageModel(
    @SerializedName("body_en") val bodyEn: String,
    @SerializedName("body_ru") val bodyRu: String,
    @SerializedName("body_uk") val bodyUk: String,
    @SerializedName("is_readed") val isRead: Boolean,
    @SerializedName("id") val id: Double,
    @SerializedName("created") val created: Long,
)
