/*
 * Holds per-transport settings that are fixed at construction, plus a busy flag. Writes to the
 * flag go through setBusy, and because the flag is volatile, reading threads see each write at
 * once.
 */
package transport

/**
 * Settings of one transport. [isRaw] sends payloads without framing and encryption; [maxRetries]
 * is how often a failed connection is opened again before the fault reaches the receivers.
 */
class TransportOptions(val isRaw: Boolean = false, val maxRetries: Int = 3) {

    /** True while a written command waits for its reply. */
    @Volatile
    var isBusy: Boolean = false
        private set

    fun setBusy(busy: Boolean) {
        isBusy = busy
    }
}
