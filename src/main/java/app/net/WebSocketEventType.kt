/*
 * The two socket events the listener publishes: Open, and Close on closing or failure.
 */
package app.net

enum class WebSocketEventType {
    Close, Open
}
