/*
 * Sorts zones in ascending order of their index using compareValues.
 */
package org.dorbezo.mss.model

class ZoneIndexComparator<T> : Comparator<Zone> {
    override fun compare(o: Zone, o1: Zone): Int {
        return compareValues(o.index, o1.index)
    }
}
