package app.cache

import events.Notification
import io.reactivex.rxjava3.subjects.Subject

/** Update notifications for entities collection.
 *
 * Implementing classes can provide reactive collections of
 * entity-related events, which occurred: creation of new entity,
 * entity modification and deletion.
 *
 * @param Key class of entity's identifier.
 * @param Item class of entity.
 */
interface EntityChanges<Key, Item> {

    /** Updated entities.
     *
     * @return [Subject] of update events.
     */
    fun updatedItems(): Subject<Notification<Item>>

    /** New entities.
     *
     * @return [Subject] of creation events.
     */
    fun createdItems(): Subject<Notification<Item>>

    /** Removed entities keys.
     *
     * @return [Subject] of removal events.
     */
    fun removedKeys(): Subject<Notification<Key>>
}
