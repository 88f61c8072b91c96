/*
 * Read-only delegate contract, usable with Kotlin "by" through getValue.
 */
package app.property

import kotlin.reflect.KProperty

interface PropertyDelegate<T,V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
