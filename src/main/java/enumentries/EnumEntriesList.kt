/*
 * Presents an enum's constants as a read-only list backed by the given array. Because entries are
 * in declaration order, a constant's ordinal is its index, so contains and indexOf check one slot
 * instead of scanning.
 */
package enumentries

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(
    private val entries: Array<T>,
) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: T) = containsEntry(element)

    fun containsEntry(element: T): Boolean {
        return entries.getOrNull(element.ordinal) == element
    }

    override fun indexOf(element: T) = indexOfEntry(element)

    fun indexOfEntry(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) != element) -1 else ordinal
    }

    override fun lastIndexOf(element: T) = lastIndexOfEntry(element)

    /**
     * Each constant appears once, so its last index is its first.
     */
    fun lastIndexOfEntry(element: T): Int = indexOf(element)
}
