/*
 * Pairs each AES key size with its label and byte count, and turns that count into characters for
 * a KeyFormat; e.g. AES-128 needs 32 in HEX and 16 in ASCII.
 */
package dorvotia

/**
 * AES key sizes for SIA encryption; byteCount is the key length in bytes.
 */
enum class KeyType(val displayName: String, private val byteCount: Int) {
    AES128("AES-128", 16),
    AES192("AES-192", 24),
    AES256("AES-256", 32);

    /**
     * Characters the key takes in the given format: two per byte in HEX, one in ASCII, none when
     * disabled.
     */
    fun getLength(format: KeyFormat): Int = when (format) {
        KeyFormat.HEX -> byteCount * 2
        KeyFormat.ASCII -> byteCount
        KeyFormat.Disabled -> 0
    }
}
