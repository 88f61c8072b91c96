package org.dorbezo.mss.model

import app.status.SecurityType

internal object InputsBehaviourFilter : Function1<Entity, Boolean> {
    override fun invoke(p1: Entity): Boolean {
        val ralveVio = p1 as RalveVio
        // A null zone list hides the setting; an empty list shows it, since none() is true.
        val blindSecurityTypes = listOf(SecurityType.RollerShutter, SecurityType.RollerShutter24H)
        // Shown only when no zone is located on a roller shutter
        return ralveVio.zones?.none { zone: Zone -> blindSecurityTypes.contains(zone.location) }
            ?: false
    }
}
