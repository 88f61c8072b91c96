/*
 * Gives the localized name of the installation location of a RalveVio entity's zone.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.status.SecurityType

class InstallationLocationText(
        private val context: Context,
        private val zoneIndex: Int
): (Entity) -> String {

    override fun invoke(
            entity: Entity
    ): String {
        val ze = entity as RalveVio
        val zone = ze.zones?.find { it.index == zoneIndex }

        // A missing zone or location falls back to SecurityType.Empty's name resource.
        return context.getString(zone?.location?.nameRes ?: SecurityType.Empty.nameRes)
    }

}
