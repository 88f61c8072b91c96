/*
 * Looks up, compares, hashes and prints entries of an open-addressing table whose state lives in
 * four shared fields: a metadata LongArray with one byte per slot, parallel keys and values
 * arrays, and _capacity, which doubles as the index mask. containsKey and get share one probe: a
 * spread hash gives a start offset from its upper bits and a 7-bit tag from its low bits, and
 * eight metadata bytes at a time are scanned for that tag until a group holding an empty slot is
 * reached. equals, hashCode and toString instead walk the metadata words and visit full slots in
 * index order.
 */
package app.scatter

import app.internal.EmptyArrays

/**
 * Base class for open-addressing hash maps.
 *
 * Slot metadata is packed eight slots per long: a byte below 0x80 marks a full slot
 * and holds the lower 7 bits of the key's hash. Keys may be null.
 */
sealed class ScatterMap<K, V> internal constructor() {

    /**
     * Used directly as the AND mask for probe indices, so with 15 an offset of 18 wraps to slot 2.
     */
    internal var _capacity: Int = 0
    internal var _size: Int = 0
    internal var metadata: LongArray = EMPTY_METADATA
    internal var keys: Array<Any?> = EmptyArrays.EMPTY_VALUES
    /**
     * Starts as the same empty array as keys; keys and values are indexed by the same slot number.
     */
    internal var values: Array<Any?> = keys

    /**
     * Number of slots in the table; also used as the probe mask.
     */
    val capacity: Int get() = _capacity

    fun containsKey(key: K): Boolean {
        // Null keys hash as 0; the multiply and the xor with the value shifted left by 16 spread
        // the bits before the low 7 become the tag h2 and the rest pick the start offset.
        val hash1 = (key?.hashCode() ?: 0) * -862048943
        val hash = hash1 xor (hash1 shl 16)
        val h2 = hash and 0x7F
        val mask = _capacity
        var probeOffset = (hash ushr 7) and mask
        var probeIndex = 0
        while (true) {
            val m = metadata
            val slotIndex = probeOffset shr 3
            // When probeOffset is a multiple of 8, slotOffset is 0; a shift by 64 acts as a shift
            // by 0 on Long, so the sign mask on the next line drops the m[slotIndex + 1] part and
            // the group comes from m[slotIndex] alone.
            val slotOffset = (probeOffset and 7) shl 3
            // Eight metadata bytes starting at probeOffset
            val group = ((m[slotIndex + 1] shl (64 - slotOffset)) and (-slotOffset.toLong() shr 63)) or (m[slotIndex] ushr slotOffset)
            // Repeating h2 in every byte and XORing makes each matching metadata byte zero; the
            // next line flags zero bytes, and any false flag is rejected by the key comparison.
            val bitMask = h2 * 0x0101010101010101L xor group
            var tmp = bitMask.inv() and (bitMask - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (tmp != 0L) {
                // countTrailingZeroBits shr 3 is the byte position of the lowest flag, e.g. 23
                // trailing zeros gives byte 2, which is added to probeOffset and masked to a slot
                // index.
                val hashFound = ((tmp.countTrailingZeroBits() shr 3) + probeOffset) and mask
                if (keys[hashFound] == key) {
                    return true
                }
                // Clears the lowest flag so the next candidate in this group is tested.
                tmp = tmp and (tmp - 1L)
            }
            // An empty slot in this group means the key is absent
            if (group and (group.inv() shl 6) and -0x7f7f7f7f7f7f7f80L != 0L) {
                return false
            }
            // Offsets advance by 8, then 16, then 24 slots and so on, each wrapped by the mask.
            probeIndex += 8
            probeOffset = (probeOffset + probeIndex) and mask
        }
    }

    @Suppress("UNCHECKED_CAST")
    operator fun get(key: K): V? {
        val hash1 = (key?.hashCode() ?: 0) * -862048943
        val hash = hash1 xor (hash1 shl 16)
        val h2 = hash and 0x7F
        val mask = _capacity
        var probeOffset = (hash ushr 7) and mask
        var probeIndex = 0
        while (true) {
            val m = metadata
            val slotIndex = probeOffset shr 3
            val slotOffset = (probeOffset and 7) shl 3
            // Eight metadata bytes starting at probeOffset
            val group = ((m[slotIndex + 1] shl (64 - slotOffset)) and (-slotOffset.toLong() shr 63)) or (m[slotIndex] ushr slotOffset)
            val bitMask = h2 * 0x0101010101010101L xor group
            var tmp = bitMask.inv() and (bitMask - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L
            while (tmp != 0L) {
                val hashFound = ((tmp.countTrailingZeroBits() shr 3) + probeOffset) and mask
                if (keys[hashFound] == key) {
                    return values[hashFound] as V?
                }
                tmp = tmp and (tmp - 1L)
            }
            // An empty slot in this group means the key is absent
            if (group and (group.inv() shl 6) and -0x7f7f7f7f7f7f7f80L != 0L) {
                return null
            }
            probeIndex += 8
            probeOffset = (probeOffset + probeIndex) and mask
        }
    }

    val size: Int get() = _size

    fun isEmpty(): Boolean = _size == 0

    fun isNotEmpty(): Boolean = _size != 0

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ScatterMap<*, *>) return false
        @Suppress("UNCHECKED_CAST") // we immediately check the types and cast is safe
        other as ScatterMap<Any?, Any?>

        // With equal sizes, finding each of this map's entries in other is enough, so other is
        // never walked.
        if (other._size != _size) return false

        val k = keys
        val v = values
        val m = metadata

        val lastIndex = m.size - 2
        for (i in 0..lastIndex) {
            var slot = m[i]
            // Skips a word whose eight bytes all have the top bit set and the lowest bit clear, so
            // none of them marks a full slot.
            if (slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                // current is 1 only when i equals lastIndex: with lastIndex 2, i of 0 or 1 gives 0
                // and i of 2 gives 1, so that word is read for 7 bytes instead of 8.
                val current = (i - lastIndex).inv() ushr 31
                for (j in 0 until 8 - current) {
                    val isFull = slot and 0xffL < 0x80L
                    if (isFull) {
                        val index = (i shl 3) + j
                        val key = k[index]
                        val value = v[index]
                        if (value == null) {
                            // get alone cannot tell an absent key from a null value, so
                            // containsKey confirms that the key exists in other.
                            if (other[key] != null || !other.containsKey(key)) return false
                        } else {
                            if (value != other[key]) return false
                        }
                    }
                    slot = slot shr 8
                }
            }
        }

        return true
    }

    override fun hashCode(): Int {
        var hash = 0
        val k = keys
        val v = values
        val m = metadata

        val lastIndex = m.size - 2
        for (i in 0..lastIndex) {
            var slot = m[i]
            if (slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                val current = (i - lastIndex).inv() ushr 31
                for (j in 0 until 8 - current) {
                    val isFull = slot and 0xffL < 0x80L
                    if (isFull) {
                        val index = (i shl 3) + j
                        // Summing key hash xor value hash over the entries makes the result
                        // independent of slot order; null keys or values add 0.
                        hash += k[index].hashCode() xor v[index].hashCode()
                    }
                    slot = slot shr 8
                }
            }
        }

        return hash
    }

    override fun toString(): String {
        if (isEmpty()) return "{}"

        val s = StringBuilder()
        s.append('{')
        val k = keys
        val v = values
        val m = metadata

        var index = 0
        val lastIndex = m.size - 2
        for (i in 0..lastIndex) {
            var slot = m[i]
            if (slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                val current = (i - lastIndex).inv() ushr 31
                for (j in 0 until 8 - current) {
                    val isFull = slot and 0xffL < 0x80L
                    if (isFull) {
                        @Suppress("UNCHECKED_CAST") var key = k[(i shl 3) + j] as K
                        // Replacing a self-reference with "(this)" keeps append from calling this
                        // toString again without end.
                        if (key === this) key = "(this)" as K

                        @Suppress("UNCHECKED_CAST") var value = v[(i shl 3) + j] as V
                        if (value === this) value = "(this)" as V

                        s.append(key)
                        s.append("=")
                        s.append(value)

                        // index counts the entries printed, so a separator follows each one except
                        // the last.
                        if (++index < size) s.append(',').append(' ')
                    }
                    slot = slot shr 8
                }
            }
        }
        s.append('}')

        return s.toString()
    }
}
