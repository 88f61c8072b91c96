/*
 * Encrypts and decrypts by XORing the data with a ChaCha20 keystream built block by block from the
 * key words and nonce. apply sets up the 16-word state once. Then, for each 64-byte chunk, it sets
 * the block counter, asks keyStream for one block and XORs that block in. keyStream runs the
 * double rounds through quarterRound. Because XOR with the same keystream undoes itself, encrypt
 * and decrypt share apply.
 */
package yc

/**
 * ChaCha20 stream cipher for frame payloads. The output has the length of the input, and
 * decrypting is the same operation as encrypting.
 */
object Cipher {

    /**
     * Eight 32-bit key words, then extra key bytes used as the nonce (first 12 bytes, padded with
     * zeros).
     */
    class Key(
        k0: Int, k1: Int, k2: Int, k3: Int,
        k4: Int, k5: Int, k6: Int, k7: Int,
        val extra: ByteArray
    ) {
        val words = intArrayOf(k0, k1, k2, k3, k4, k5, k6, k7)
    }

    fun encrypt(key: Key, data: ByteArray): ByteArray = apply(key, data)

    fun decrypt(key: Key, data: ByteArray): ByteArray = apply(key, data)

    private fun apply(key: Key, data: ByteArray): ByteArray {
        // copyOf(12) cuts longer extra byte arrays to 12 bytes and pads shorter ones with zeros.
        val nonce = key.extra.copyOf(12)
        val state = IntArray(16)
        // Slots 0-3 hold fixed words, 4-11 the key, 12 the block counter and 13-15 the nonce.
        state[0] = 0x61707865
        state[1] = 0x3320646e
        state[2] = 0x79622d32
        state[3] = 0x6b206574
        System.arraycopy(key.words, 0, state, 4, 8)
        for (i in 0 until 3) state[13 + i] = littleEndianInt(nonce, i * 4)

        val result = ByteArray(data.size)
        val block = ByteArray(64)
        var counter = 0
        // A 100-byte input runs two blocks: counter 0 covers bytes 0-63, and counter 1 covers
        // bytes 64-99 using 36 of its 64 keystream bytes. An empty input runs no block and returns
        // an empty array.
        for (offset in data.indices step 64) {
            state[12] = counter++
            keyStream(state, block)
            for (i in offset until minOf(offset + 64, data.size)) {
                result[i] = (data[i].toInt() xor block[i - offset].toInt()).toByte()
            }
        }
        return result
    }

    /** One 64-byte keystream block: 20 rounds over the state, then the state added back. */
    private fun keyStream(state: IntArray, out: ByteArray) {
        val x = state.copyOf()
        // Each pass does four column rounds and then four diagonal rounds, so ten passes make 20
        // rounds.
        repeat(10) {
            quarterRound(x, 0, 4, 8, 12)
            quarterRound(x, 1, 5, 9, 13)
            quarterRound(x, 2, 6, 10, 14)
            quarterRound(x, 3, 7, 11, 15)
            quarterRound(x, 0, 5, 10, 15)
            quarterRound(x, 1, 6, 11, 12)
            quarterRound(x, 2, 7, 8, 13)
            quarterRound(x, 3, 4, 9, 14)
        }
        for (i in 0 until 16) {
            // Int addition wraps modulo 2^32, and each sum is written out least significant byte
            // first.
            val v = x[i] + state[i]
            out[i * 4] = v.toByte()
            out[i * 4 + 1] = (v ushr 8).toByte()
            out[i * 4 + 2] = (v ushr 16).toByte()
            out[i * 4 + 3] = (v ushr 24).toByte()
        }
    }

    private fun quarterRound(x: IntArray, a: Int, b: Int, c: Int, d: Int) {
        x[a] += x[b]; x[d] = (x[d] xor x[a]).rotateLeft(16)
        x[c] += x[d]; x[b] = (x[b] xor x[c]).rotateLeft(12)
        x[a] += x[b]; x[d] = (x[d] xor x[a]).rotateLeft(8)
        x[c] += x[d]; x[b] = (x[b] xor x[c]).rotateLeft(7)
    }

    private fun littleEndianInt(bytes: ByteArray, offset: Int): Int =
        (bytes[offset].toInt() and 0xFF) or
            ((bytes[offset + 1].toInt() and 0xFF) shl 8) or
            ((bytes[offset + 2].toInt() and 0xFF) shl 16) or
            ((bytes[offset + 3].toInt() and 0xFF) shl 24)
}
