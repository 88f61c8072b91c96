package brivator

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.annotations.SerializedName

data class AlarmStationLogoModel(
    @SerializedName("file")
    private var file: String,
    @SerializedName("type")
    private var type: String
) {
    /**
     * Decodes the Base64 text in file into a bitmap; type plays no part here. Null when the text
     * is not Base64 or its bytes are no bitmap format.
     */
    fun decodeLogo(): Bitmap? =
        runCatching { Base64.decode(file, Base64.DEFAULT) }.getOrNull()?.let {
            BitmapFactory.decodeByteArray(it, 0, it.size)
        }
}
