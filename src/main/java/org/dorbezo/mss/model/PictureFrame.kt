/*
 * A picture chunk as a Base64 string at a byte offset; frames compare by frameOffset only, so
 * sorting puts them in offset order.
 */
package org.dorbezo.mss.model

import android.util.Base64
import com.google.gson.annotations.SerializedName

data class PictureFrame(
    @SerializedName("pictureSize")
    val pictureSize: Int,

    @SerializedName("frameOffset")
    val frameOffset: Int,

    @SerializedName("frameData")
    val frameData: String,
) : Comparable<PictureFrame> {

    /**
     * Decodes with Base64.DEFAULT; malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    fun toByteArray(): ByteArray = Base64.decode(frameData, Base64.DEFAULT)

    override fun compareTo(other: PictureFrame): Int = frameOffset.compareTo(other.frameOffset)
}
