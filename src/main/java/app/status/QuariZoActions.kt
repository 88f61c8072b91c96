/*
 * Maps raw numeric action codes onto QuariZoAction entries by a linear scan, returning null for
 * null or unknown codes.
 */
package app.status

import androidx.annotation.StringRes
import org.dorbezo.mss.R.string
import org.dorbezo.mss.model.QuariZo.QuariZoAction

object QuariZoActions {
    /**
     * A null or unknown code falls back to the incorrect-format string.
     */
    @StringRes
    fun getDescriptionRes(value: Long?): Int = findActionByLongValue(value)?.description ?: string.base_error_incorrect_format

    fun findActionByIntValue(value: Int?): QuariZoAction? {
        for (action in QuariZoAction.entries.toTypedArray()) {
            if (value != null && action.value == value) return action
        }
        return null
    }

    /**
     * Widens each entry's Int value to Long before comparing it with the given code.
     */
    fun findActionByLongValue(value: Long?): QuariZoAction? {
        for (action in QuariZoAction.entries.toTypedArray()) {
            if (value != null && action.value.toLong() == value) return action
        }
        return null
    }
}
