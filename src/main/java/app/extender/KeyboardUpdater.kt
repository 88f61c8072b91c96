/*
 * Holds keyboards fed by the keyboards and removedKeyboards subscriptions and merges each incoming
 * keyboard into the stored one.
 */
package app.extender

import app.cache.EntityCache as EntityRegistry
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.Keyboard

object KeyboardUpdater : EntityRegistry<Keyboard>(
        SubscriptionRegistry.keyboards,
        SubscriptionRegistry.removedKeyboards)
{
    /**
     * Only ids already in entityMap are touched. Every non-null incoming field overwrites the
     * stored one, with numbers converted to Int, or to Long for serial. A null field keeps the old
     * value, so an update that carries only name = "Hall" changes only the name.
     */
    override fun update(nextEntityId: Int, entity: Keyboard) {
        entityMap[nextEntityId]?.let { local ->
            entity.serial?.let { local.serial = it.toLong() }
            entity.type?.let { local.type = it.toInt() }
            entity.name?.let { local.name = it }
            entity.tamper?.let { local.tamper = it.toInt() }
            entity.tamperDisabled?.let { local.tamperDisabled = it.toInt() }
            entity.operationMode?.let { local.operationMode = it.toInt() }
            entity.signal?.let { local.signal = it.toInt() }
            entity.version?.let { local.version = it }
            entity.groupsAllowed?.let { local.groupsAllowed = it }
            entity.soundAlarmEnabled?.let { local.soundAlarmEnabled = it }
            entity.batteryCapacity?.let { local.batteryCapacity = it.toInt() }
            entity.batteryState?.let { local.batteryState = it.toInt() }
            entity.customButtonAction?.let { local.customButtonAction = it.toInt() }
            entity.standbyFrequency?.let { local.standbyFrequency = it.toInt() }
            entity.signalRoute?.let { local.signalRoute = it.toInt() }
            entity.longPressArmAllowed?.let { local.longPressArmAllowed = it.toInt() }
        }
    }
}
