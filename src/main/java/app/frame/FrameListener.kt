package app.frame

/** Receives either a complete packet or the discarded garbage. */
interface FrameListener {
    /** [buf] = byte[], [start] inclusive, [end] exclusive. */
    fun onFrame(buf: ByteArray, start: Int, end: Int)

    /** Same coordinates. */
    fun onDiscard(buf: ByteArray, start: Int, end: Int)
}
