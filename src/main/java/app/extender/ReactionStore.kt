/*
 * Caches Reaction entities by index, with the reaction and removed-reaction streams from
 * SubscriptionRegistry passed to EntityCache.
 */
package app.extender

import app.cache.EntityCache
import app.net.SubscriptionRegistry
import org.dorbezo.mss.model.Reaction

object ReactionStore: EntityCache<Reaction>( SubscriptionRegistry.reactions, SubscriptionRegistry.removedReactions) {

    override fun update(index: Int, value: Reaction) {
        // Merges the non-null fields of value into the cached reaction at index. Nothing happens
        // if no entry exists there, and numeric fields are converted with toInt.
        entityMap[index]?.let { origin ->
            value.triggerType?.let { origin.triggerType = it.toInt() }
            value.name?.let { origin.name = it }
            value.triggerTargetIndex?.let { origin.triggerTargetIndex = it.toInt() }
            value.triggerAtMinuteOfTheDay?.let { origin.triggerAtMinuteOfTheDay = it.toInt() }
            value.triggerWeekly?.let { origin.triggerWeekly = it }
        }
    }
}
