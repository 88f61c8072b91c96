/*
 * Title provider that ignores the entity and always returns the localized configure string.
 */
package org.dorbezo.mss.model

import android.content.Context
import org.dorbezo.mss.R

class SirenArmConfirmationTitle(private val context: Context) : (Entity) -> String {
    override fun invoke(sensor: Entity): String {
        return context.getString(R.string.base_button_configure)
    }
}
