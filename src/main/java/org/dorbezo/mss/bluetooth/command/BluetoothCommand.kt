package org.dorbezo.mss.bluetooth.command

import androidx.annotation.CallSuper
import app.bluetooth.connection.AbstractReceiver
import org.dorbezo.mss.bluetooth.transport.TransportFault
import transport.TransportOptions

/**
 * Base class which contains the basic structure of a bluetooth command.
 */
abstract class BluetoothCommand internal constructor(private val listener: CommandListener?, private val timeoutMs: Int) : AbstractReceiver() {
    /**
     * Checks if the command is sent.
     * @return `true` if the command is sent, `false` otherwise.
     */
    var isSent: Boolean = false
        private set

    /**
     * By default, every incoming frame reports the current progress to the listener and never
     * returns a fault. isComplete becomes true once progress reaches 100.
     */
    override fun onData(data: ByteArray): TransportFault? {
        listener?.onCommandResult(this, getProgress())
        return null
    }

    /**
     * Errors are ignored unless a subclass overrides this.
     */
    override fun onError(fault: TransportFault) {}

    /**
     * Resets the progress and any other values that may be set to their default values.
     */
    @CallSuper
    open fun reset() {
        // Subclasses must call super, or isSent is not cleared.
        isSent = false
    }

    /**
     * Gets the progress of the command at the present.
     * @return The progress.
     */
    abstract fun getProgress(): Int

    /**
     * Gets the timeout of the command.
     * @return The timeout of the command.
     */
    fun getTimeout(): Int = timeoutMs

    /**
     * Creates a transport fault with the timeout error type.
     * @return A transport fault with the timeout as the error.
     */
    fun createFault(): TransportFault = TransportFault(TransportFault.Kind.timeout())

    /**
     * Checks if the command is completed.
     * @return `true` if completed, `false` otherwise.
     */
    val isComplete: Boolean
        get() = getProgress() >= 100

    /**
     * If the command requires an encoder provide it here, otherwise leave this alone. If
     * the command requires an encoder this will be used to encode the command before submitting
     * it to the TransportPipe.
     */
    open fun encode(options: TransportOptions): ByteArray? = null
}
