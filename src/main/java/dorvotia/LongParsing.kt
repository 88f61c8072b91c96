/*
 * Parses a string as a Long in a radix, returning null on failure.
 */
package dorvotia

fun String.parseHexLong(radix: Int): Long? {
    return try {
        this.toLong(radix)
    } catch (_: Exception) {
        null
    }
}
