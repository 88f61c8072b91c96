/*
 * Pairs a possibly null event with a flag marking a header entry.
 */
package app.events

data class EventWrapper(val event: EventData?, val header: Boolean)
