package events

/**
 * One-item change notice emitted by the entity caches: a created, updated or removed item (or key).
 */
class Notification<T>(val value: T)
