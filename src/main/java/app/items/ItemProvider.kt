/*
 * Exposes an optional item; hasItem is true exactly when item is non-null.
 */
package app.items

interface ItemProvider<out Item: Any?>
{
    val item: Item?

    val hasItem: Boolean
        get() = item !== null
}
