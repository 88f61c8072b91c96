/*
 * The declaration order Create, Update, Delete fixes the ordinals 0, 1 and 2.
 */
package app.events

/**
 * Kind of a server change batch.
 */
enum class ChangeType {
    Create, Update, Delete
}
