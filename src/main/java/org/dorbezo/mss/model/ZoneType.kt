/*
 * Names four zone positions, whose declaration order gives ordinals 0 through 3.
 */
package org.dorbezo.mss.model

enum class ZoneType {
    First,
    Second,
    Third,
    Fourth,
}
