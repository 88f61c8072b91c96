/*
 * Maps a zone's force-arm strategy code to the localized name of the matching ForceArmStrategy.
 */
package org.dorbezo.mss.model

import android.content.Context

class ForceArmStrategyText(
        private val zoneIndex: Int,
        private val context: Context
): (Entity) -> String? {

    override fun invoke(ze: Entity): String? {
        val entity = ze as RalveVio
        val zone = entity.zones?.find { it.index == zoneIndex }

        // A null zone or null strategy code matches no value, so the result is null.
        val strategy = ForceArmStrategy.values().find {
            zone?.forceArmStrategy != null
                    && it.value == zone.forceArmStrategy
        }
        return strategy?.nameRes?.let { context.getString(it) }
    }

}
