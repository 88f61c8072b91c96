package app.cache

/** Collection of entities.
 *
 * Implementing classes can provide access to entities iteratively and by indexed access.
 *
 * The order of access to entities might be not consistent with entities indexes
 * as implementing classes can implement private ordering inside.
 *
 * @param Key key class used to find entities.
 * @param Item entities stored in the store.
 */
interface EntityStore<Key, Item> {

    /** Gets all entities in a collection not ordered by keys.
     *
     * @return [Collection] of entities.
     */
    fun values2(): Collection<Item>

    /** Gets a count of entities.
     *
     * @return count of entities.
     */
    fun size(): Int

    /** Gets an entity by order of access.
     *
     * The order of access is not obligatory boils down to entities indexes.
     * Implementing classes can implement ordered access to entities on its own.
     *
     * @param position order of access to entity.
     * @return the [Item] stored by position.
     */
    fun elementAt(position: Int): Item
}
