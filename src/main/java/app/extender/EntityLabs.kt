/*
 * Puts the entity registries and the DorvoTia cache behind one object, with lookups by id, views
 * of each registry's values and one call that clears them all. Each lab field refers to another
 * object, so initialising EntityLabs also creates those objects and starts their subscriptions.
 */
package app.extender

import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.RalveVio

/**
 * One access point for every registry and cache. Initialising it also initialises each referenced
 * object, so DorvoTiaCache's subscription starts here too.
 */
object EntityLabs {

    val keyboardsLab = KeyboardUpdater
    val sensorsLab = SensorRegistry
    val usersLab = UserRegistry
    val groupsLab = GroupUpdater
    val keyFobsLab = QuariZoUpdater
    val repeatersLab = RepeaterStore
    val relaysLab = RelayStore
    val zoneExtendersLab = RalveVioUpdater
    val reactionsLab = ReactionStore
    val panelSettingsLab = PanelSettingsStore
    val dorvoTiaCache = DorvoTiaCache

    /**
     * Each call builds a new, unshared registry with the no-argument constructor; EntityNotifiers
     * falls back to it for entity types that have no registry.
     */
    fun <T : Entity> createLab(): EntityRegistry<T> {
        return EntityRegistry()
    }

    /**
     * groups and users are read once at initialisation. The get functions instead read entityMap
     * on each call.
     */
    val groups: Collection<Group> = groupsLab.entityMap.values

    fun getKeyFobs(): Collection<QuariZo> = keyFobsLab.entityMap.values

    val users: Collection<User> = usersLab.entityMap.values

    fun getRepeaters(): Collection<Repeater> = repeatersLab.entityMap.values

    fun getRelays(): Collection<Relay> = relaysLab.entityMap.values

    fun getZoneExtenders(): Collection<RalveVio> = zoneExtendersLab.entityMap.values

    fun getReactions(): Collection<Reaction> = reactionsLab.entityMap.values

    @Synchronized
    fun getKeyboards(): Collection<Keyboard> {
        return keyboardsLab.entityMap.values
    }

    fun getSensors(): Collection<Sensor> {
        return sensorsLab.entityMap.values
    }

    @Synchronized
    fun getPanelSettings(): PanelSettings? {
        // Null when panelSettingsLab holds no item; otherwise the caller gets the copy() result
        // rather than the stored settings.
        return panelSettingsLab.item?.copy()
    }


    /**
     * Returns the held reference itself, unlike dorvoTiaCache.item, which hands out a copy.
     */
    val dorvoTia: DorvoTia?
        get() {
            return dorvoTiaCache.dorvoTia
        }

    /**
     * DorvoTiaCache only drops its object here. Its subscription stays open, so the next Create
     * event stores a new DorvoTia through setIfEmpty.
     */
    fun clearAll() {
        keyboardsLab.clear()
        sensorsLab.clear()

        usersLab.clear()

        groupsLab.clear()
        keyFobsLab.clear()

        repeatersLab.clear()
        relaysLab.clear()
        zoneExtendersLab.clear()
        reactionsLab.clear()

        panelSettingsLab.clear()

        dorvoTiaCache.clear()
    }

    /**
     * Each lookup goes through its registry's get operator; key fobs are held in keyFobsLab.
     */
    fun getQuariZo(id: Int): QuariZo? {
        return keyFobsLab[id]
    }

    fun getKeyboard(id: Int): Keyboard? {
        return keyboardsLab[id]
    }

    fun getReaction(id: Int): Reaction? {
        return reactionsLab[id]
    }

    fun getRelay(id: Int): Relay? {
        return relaysLab[id]
    }

    fun getRepeater(id: Int): Repeater? {
        return repeatersLab[id]
    }

    fun getSensor(id: Int): Sensor? {
        return sensorsLab[id]
    }

    fun getRalveVio(id: Int): RalveVio? {
        return zoneExtendersLab[id]
    }
}
