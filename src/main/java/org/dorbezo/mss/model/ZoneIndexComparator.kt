/*
 * Orders elements by Zone.index by casting each argument to Zone.
 */
package org.dorbezo.mss.model

import java.util.Comparator

class ZoneIndexComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int = compareValues((o as Zone).index, (o1 as Zone).index)
}
