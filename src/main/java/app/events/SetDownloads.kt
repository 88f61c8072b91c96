/*
 * Holds how many items were downloaded out of a total amount.
 */
package app.events

data class SetDownloads(val downloaded: Int, val totalAmount: Int)
