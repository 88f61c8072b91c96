/*
 * Holds the display data for one list row; rows are matched by index and type and bound by
 * SensorViewHolder.
 */
package app.repeater

import android.graphics.drawable.Drawable
import kotlin.reflect.KClass

data class EntityWithSignalModel(
    val deviceDrawable: Drawable?, val title: String?,

    val description: String, val signalIcon: Int?, val signalValue: String,

    val index: Int, val type: KClass<out Any>,

    val cardBackground: Int? = null, val alpha: Float = 1.0f,

    val visibilitySignal:Int = 0
)
