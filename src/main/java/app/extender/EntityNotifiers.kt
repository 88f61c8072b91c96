/*
 * Picks the registry, or its update subject, that matches an entity's runtime class, so callers
 * can follow changes to one device type without knowing which registry holds it. Types without a
 * branch are logged and get a throwaway registry from EntityLabs.createLab.
 */
package app.extender

import android.util.Log
import app.cache.EntityCache as EntityRegistry
import app.items.ItemSubjects
import events.Notification
import io.reactivex.rxjava3.subjects.Subject
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.RalveVio

object EntityNotifiers {

    /**
     * The first matching is-branch wins. Keyboard, Sensor, QuariZo, Repeater, Relay, RalveVio and
     * Reaction have branches, and every other type falls to else.
     */
    fun <T : Entity> getDeviceUpdateSubject(device: T): Subject<Notification<T>> {
        val t: Subject<*> = when (device) {
            is Keyboard -> EntityLabs.keyboardsLab.updatedItems()
            is Sensor -> EntityLabs.sensorsLab.updatedItems()
            is QuariZo -> EntityLabs.keyFobsLab.updatedItems()
            is Repeater -> EntityLabs.repeatersLab.updatedItems()
            is Relay -> EntityLabs.relaysLab.updatedItems()
            is RalveVio -> EntityLabs.zoneExtendersLab.updatedItems()
            is Reaction -> EntityLabs.reactionsLab.updatedItems()
            else -> {
                Log.e("EntitiesNotifier", "Trying to get update notifier for unsupported entity type!")
                EntityLabs.createLab<T>().updatedItems()
            }
        }
        // The cast is unchecked at runtime; it relies on each branch pairing device's class with
        // the registry declared for that same type, such as KeyboardUpdater being
        // EntityRegistry<Keyboard>.
        @Suppress("UNCHECKED_CAST")
        return t as Subject<Notification<T>>
    }

    fun <T : Entity> getEntityNotifier(entity: T): EntityRegistry<T> {
        val t: EntityRegistry<*> = when (entity) {
            is Keyboard -> EntityLabs.keyboardsLab
            is Sensor -> EntityLabs.sensorsLab
            is QuariZo -> EntityLabs.keyFobsLab
            is Repeater -> EntityLabs.repeatersLab
            is Relay -> EntityLabs.relaysLab
            is RalveVio -> EntityLabs.zoneExtendersLab
            is Reaction -> EntityLabs.reactionsLab
            else -> {
                Log.e("EntitiesNotifier", "Trying to creation notifier for unsupported device type!")
                // Each call makes a new registry, so subscribers here share nothing with other
                // callers.
                EntityLabs.createLab<T>()
            }
        }
        @Suppress("UNCHECKED_CAST")
        return t as EntityRegistry<T>
    }

    fun getPanelSettingsNotifier(): ItemSubjects<PanelSettings> {
        return EntityLabs.panelSettingsLab
    }
}
