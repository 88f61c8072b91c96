package brivator

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Данные об аларм-станции для отображения.
 */
data class AlarmStationDisplayInfo(
    val id: Long,
    val name: String,
    val role: CompanyRole,
    val systemPhone: String? = null,
    val logo: ImageBitmap? = null,
    val logoAsDrawable: Drawable? = null,
)
