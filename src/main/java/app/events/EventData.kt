package app.events

import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.events.Location

/**
 * Every field is nullable because Gson leaves any key missing from the JSON as null, so each
 * reader must handle null.
 */
data class EventData(
        @SerializedName("target_index")
        val targetIndex: Int?,
        // Event code; values above 9999 carry a prefix in the ten-thousands
        @SerializedName("code")
        val code: Int?,
        @SerializedName("initiator")
        val initiator: String?,
        @SerializedName("device_account")
        val deviceAccount: Long?,
        @SerializedName("initiator_index")
        val initiatorIndex: Int?,
        @SerializedName("id")
        val id: Int?,
        @SerializedName("info_value")
        val infoValue: Long?,
        @SerializedName("device")
        val device: Long?,
        @SerializedName("timestamp")
        val timestamp: Long?,
        @SerializedName("target")
        val target: String?,
        @SerializedName("info")
        val info: String?,
        @SerializedName("extra")
        val extra: EventExtra?,
        @SerializedName("category")
        val category: String?
) {
    /**
     * The full event code; a missing code reads as 0.
     */
    val rawCode: Int
        get() = code ?: 0

    data class EventExtra(
            @SerializedName("location")
            val location: Location?,
            @SerializedName("deviceSerial")
            val deviceSerial: Long?,
            @SerializedName("keyTarget")
            val keyTarget: String?,
            @SerializedName("keyTargetIndex")
            val keyTargetIndex: String?,
            @SerializedName("pictureSetUUID")
            val pictureSetUUID: String?
    )

    // Code without the ten-thousands prefix, or -1 if there is no code
    val codeRemainder: Int get() {
        return if (code == null) -1 else code % 10000
    }

    // Thousands digit of the code without its prefix, or -1 if there is no code
    val codeDigit: Byte get() {
        // For code 13001 the remainder is 3001, giving 3; for code 999 it gives 0.
        return if (code == null) -1 else ((code % 10000) / 1000).toByte()
    }

    // Ten-thousands prefix of the code, 0 if it has none, or -1 if there is no code
    val codePrefix: Byte get() {
        // For 11570 this gives 1; any code from 0 to 9999 gives 0.
        return if (code == null) -1 else if (code > 9999) (code / 10000).toByte() else 0
    }
}
