package events

/**
 * Indexes of entities removed on the panel.
 */
class RemovalEvent(val keys: List<Int>)
