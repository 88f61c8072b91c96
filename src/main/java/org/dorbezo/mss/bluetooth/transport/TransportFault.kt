/*
 * Wraps a transport error Kind in an exception whose message falls back to the kind's name, and
 * maps numeric codes to kinds and back. Callers check isRecoverable to decide whether to keep the
 * link.
 */
package org.dorbezo.mss.bluetooth.transport

/**
 * Error raised by the Bluetooth transport or reported to its receivers. Only a reply fault is
 * recoverable: the link stays up and the next frame is handled as usual.
 */
class TransportFault(val type: Kind, message: String? = null) : Exception(message ?: type.name) {

    /** Builds a fault from a numeric [Kind.code], e.g. 1 for an incorrect reply. */
    constructor(code: Int) : this(Kind.of(code))

    val code: Int
        get() = type.code

    val isRecoverable: Boolean
        get() = type == Kind.REPLY

    /**
     * Codes are unique, so of(code) finds at most one kind; e.g. of(3) gives TIMEOUT and of(7)
     * gives GENERAL.
     */
    enum class Kind(val code: Int) {
        GENERAL(0),
        REPLY(1),
        CONNECTION(2),
        TIMEOUT(3);

        companion object {
            fun timeout(): Kind = TIMEOUT

            /** Unknown codes count as a general error. */
            fun of(code: Int): Kind = values().firstOrNull { it.code == code } ?: GENERAL
        }
    }

    companion object {
        /**
         * Shortcuts that let callers name these kinds through TransportFault itself.
         */
        val GENERAL_ERROR = Kind.GENERAL
        val CONNECTION_ERROR = Kind.CONNECTION

        /** Code of a link that could not be opened or was lost, after the retries ran out. */
        const val connectionLost = 2
    }
}
