/*
 * Orders Map.Entry values by their Int key by casting each argument.
 */
package org.dorbezo.mss.model

import java.util.Comparator

class GroupDataComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int = compareValues((o as Map.Entry<Int, *>).key, (o1 as Map.Entry<Int, *>).key)
}
