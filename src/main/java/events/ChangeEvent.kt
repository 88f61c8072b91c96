package events

import app.events.ChangeType

/**
 * A batch of changed entities received from the server, published on the SubscriptionRegistry
 * subjects.
 */
class ChangeEvent<T>(val type: ChangeType, val items: T)
