/*
 * Pairs an event kind with its close code, null when there is none.
 */
package app.net

data class WebSocketEventContainer(val eventType: WebSocketEventType, val code: Int?)
