/*
 * Relay position that Relay.relayState derives from its state flag.
 */
package org.dorbezo.mss.model

enum class RelayState {
    Open,
    Closed
}
