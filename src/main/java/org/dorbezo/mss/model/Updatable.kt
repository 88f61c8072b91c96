/*
 * Marks an object that reports whether it is currently being updated.
 */
package org.dorbezo.mss.model

interface Updatable {
    val isBeingUpdated: Boolean
}
