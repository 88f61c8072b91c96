/*
 * Picture metadata read from JSON (uuid, picture_number, picture_format) plus a MutableLiveData
 * bitmap that starts at null for observers.
 */
package org.dorbezo.mss.model

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.google.gson.annotations.SerializedName

data class EventPicture(
    val uuid: String?,
    @SerializedName("picture_number")
    val number: Int?,
    @SerializedName("picture_format")
    val format: String?,
    var bitmap: MutableLiveData<Bitmap> = MutableLiveData(null)
)
