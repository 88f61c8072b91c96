/*
 * Holds groups fed by the groups and removedGroups subscriptions and merges incoming group data
 * into the stored entry field by field.
 */
package app.extender

import app.cache.EntityCache as EntityRegistry
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.Group

object GroupUpdater : EntityRegistry<Group>(
        SubscriptionRegistry.groups,
        SubscriptionRegistry.removedGroups)
{
    /**
     * Without a stored group for nextEntityId nothing changes; null incoming fields keep the
     * stored values.
     */
    override fun update(nextEntityId: Int, entity: Group) {
        entityMap[nextEntityId]?.let { local ->
            entity.name?.let { local.name = it }
            entity.state?.let { local.state = it.toInt() }
            entity.entryTime?.let { local.entryTime = it.toInt() }
            entity.exitTime?.let { local.exitTime = it.toInt() }

            entity.entryTimeOnArmStay?.let { local.entryTimeOnArmStay = it.toInt() }
            entity.exitTimeOnArmStay?.let { local.exitTimeOnArmStay = it.toInt() }
        }
    }
}
