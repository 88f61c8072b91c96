/*
 * Lists the ways a key can be entered, each with its label.
 */
package dorvotia

/**
 * How the SIA encryption key is typed in; Disabled means the key is not used.
 */
enum class KeyFormat(val displayName: String) {
    HEX("HEX"),
    ASCII("ASCII"),
    Disabled("");
}
