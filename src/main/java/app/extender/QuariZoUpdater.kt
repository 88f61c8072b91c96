/*
 * Holds key fobs fed by the keyFobs and removedKeyFobs subscriptions and merges incoming fob data,
 * including per-button settings, into the stored fobs.
 */
package app.extender

import app.cache.EntityCache as EntityRegistry
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.QuariZo

object QuariZoUpdater : EntityRegistry<QuariZo>(
        SubscriptionRegistry.keyFobs,
        SubscriptionRegistry.removedKeyFobs)
{
    override fun update(nextEntityId: Int, entity: QuariZo) {
        entityMap[nextEntityId]?.let { local ->

            entity.groupIndex?.let { local.groupIndex = it.toInt() }
            entity.userIndex?.let { local.userIndex = it.toInt() }
            entity.version?.let { local.version = it }

            entity.type?.let { local.type = it.toInt() }
            entity.batteryCapacity?.let { local.batteryCapacity = it.toInt() }
            entity.batteryState?.let { local.batteryState = it.toInt() }
            entity.signalRoute?.let { local.signalRoute = it.toInt() }

            // Buttons are merged by index onto copies of the stored list. With stored indexes 0
            // and 1 and incoming 1 and 2, button 0 stays as it was, button 1 takes the incoming
            // action and targetIndex where they are non-null, and 2 is not added. A null stored
            // list becomes an empty one.
            entity.buttons?.let { buttons ->
                val list = mutableListOf<QuariZo.Button>()
                local.buttons?.forEach { button ->
                    val b: QuariZo.Button = button.copy()

                    val newButton: QuariZo.Button? = buttons.find { it.index == button.index }
                    newButton?.action?.let { b.action = it.toInt() }
                    newButton?.targetIndex?.let { b.targetIndex = it.toInt() }
                    list.add(b)
                }
                local.buttons = list
            }
        }
    }
}
