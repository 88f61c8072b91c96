package enumentries

/**
 * Returns a new [EnumEntries] instance containing the provided [entries].
 *
 * @param entries Entries to be included in a new [EnumEntries] instance. Order of entries is significant and must match
 * the order of enum declaration.
 *
 * @see EnumEntries
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
