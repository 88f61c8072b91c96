/*
 * Returns the pin-code-set string when the stored zone's name is null or blank, else an empty
 * string; the entity argument is never read.
 */
package org.dorbezo.mss.model

import android.content.Context
import org.dorbezo.mss.R

class ZoneNamePinCodeText(
        private val currentZone: Zone,
        private val context: Context
) : (Entity) -> String {

    override fun invoke(it: Entity): String =

        if(currentZone.name.isNullOrBlank()) {
            context.getString(R.string.feature_panel_user_pin_code_set)
        }
        else {
            ""
        }

}
