/*
 * Sorts events newest first by timestamp; null events and equal timestamps compare as equal.
 */
package app.events

object TimestampComparator : Comparator<EventData?> {
    override fun compare(o1: EventData?, o2: EventData?): Int {
        return if (o1 == null || o2 == null || o1.timestamp == o2.timestamp)
            0
        else
            o2.timestamp?.compareTo(o1.timestamp ?: 0L) ?: 0
    }
}
