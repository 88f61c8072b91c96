package brivator

import android.graphics.drawable.Drawable
import images.StationLogo

/**
 * Данные об аларм-станции для отображения.
 */
data class AlarmStationDisplayInfo(
    val id: Long,
    val name: String,
    val role: CompanyRole,
    val systemPhone: String? = null,
    val logo: StationLogo? = null,
    val logoAsDrawable: Drawable? = null,
)
