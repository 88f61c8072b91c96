/*
 * Lists the accessory kinds, including an Unknown value.
 */
package app.auth

enum class AccessoryType {
    Magnet,
    Movement,
    Siren,
    Valve,
    Unknown
}
