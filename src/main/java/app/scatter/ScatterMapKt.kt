/*
 * Sizing helpers for the scatter tables: growth steps, load limits, a bit mask covering a
 * capacity, the shared empty metadata and a factory for new maps.
 */
package app.scatter

fun nextCapacity(capacity: Int): Int = if (capacity == 0) 6 else capacity * 2 + 1

@JvmField
val EMPTY_METADATA: LongArray = longArrayOf(-0x7f7f7f7f7f7f7f01L, -0x1L)

fun <K, V> newScatterMap(): MutableScatterMap<K, V> = MutableScatterMap()

private val EMPTY_MAP: MutableScatterMap<Any, Any> = MutableScatterMap(0)

fun minCapacityForSize(size: Int): Int {
    return if (size == 7) 8 else size + (size - 1) / 7
}

fun maxSizeForCapacity(capacity: Int): Int {
    // Largest number of entries allowed before the table has to grow
    return if (capacity == 7) 6 else capacity - capacity / 8
}

/**
 * Sets every bit up to the highest set bit, so 8 and 15 both give 15 and 0 gives 0.
 */
fun maskForCapacity(capacity: Int): Int = if (capacity > 0) -0x1 ushr capacity.countLeadingZeroBits() else 0
