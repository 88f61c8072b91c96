/*
 * Runs commands over a single carrier, one at a time. The inner ConnectionTransport queues
 * commands and encodes each through the command and then the payload codec into a fixed buffer. It
 * writes that buffer to the carrier and routes incoming bytes to the active command, or to the
 * receivers when no command is active. Nothing is written until the carrier reports onConnected.
 * Connection errors are retried up to the option limit; other faults go to the receivers and, when
 * not recoverable, end the connection.
 */
package app.bluetooth.connection

import app.frame.PayloadCodec
import app.transport.Carrier
import app.transport.TransportListener
import transport.TransportOptions
import org.dorbezo.mss.bluetooth.command.BluetoothCommand as Command
import org.dorbezo.mss.bluetooth.transport.TransportFault
import java.util.ArrayDeque

class ConnectionManager {
    private var receivers: ArrayList<Receiver>? = null
    private var transport: ConnectionTransport? = null

    @Volatile
    private var carrier: Carrier? = null

    private val isConnected: Boolean
        get() = carrier != null

    inner class ConnectionTransport(
        private val protocol: PayloadCodec,
        private val options: TransportOptions
    ) : TransportListener {
        private val queue = ArrayDeque<Command>()
        private var currentCommand: Command? = null
        private val buffer = ByteArray(protocol.maxSize)
        private var bufferSize = 0
        private val timeoutHandler = CommandHandler(this)
        private var ready = false
        private var retryCount = 0

        // A command is done once it is complete or has been sent
        private fun isCompleted(command: Command): Boolean =
            command.isComplete || command.isSent

        /**
         * bufferSize is reset first, so the size check really compares against the whole buffer;
         * with a maxSize of 20, a 25-byte frame raises "Buffer is full". A null payload leaves
         * bufferSize at 0, and sendNext then writes nothing.
         */
        private fun fillBuffer(command: Command) {
            bufferSize = 0
            val payload = command.encode(options) ?: return
            val data = protocol.encode(payload, options)
            if (data.size > buffer.size - bufferSize) {
                onError(TransportFault(TransportFault.GENERAL_ERROR, "Buffer is full"))
                return
            }
            System.arraycopy(data, 0, buffer, bufferSize, data.size)
            bufferSize += data.size
        }

        /**
         * The next queued command is taken only once the current one is complete or sent. A
         * command that is not yet done is encoded and written again on each call.
         */
        private fun sendNext() {
            if (!ready) return

            if (currentCommand == null || isCompleted(currentCommand!!)) {
                options.setBusy(false)
                currentCommand = queue.poll()
            }

            if (currentCommand == null) return
            if (carrier == null) {
                onError(TransportFault(TransportFault.GENERAL_ERROR))
                return
            }

            fillBuffer(currentCommand!!)
            if (bufferSize <= 0) return
            carrier!!.write(buffer.copyOfRange(0, bufferSize))
        }

        private fun scheduleTimeout(command: Command) {
            timeoutHandler.scheduleTimeout(command, command.getProgress())
        }

        override fun onData(data: ByteArray) {
            val activeCommand = currentCommand
            if (activeCommand != null) {
                val response = activeCommand.onData(data)
                if (response != null) {
                    onError(response)
                }
            } else if (receivers != null) {
                for (receiver in receivers!!) {
                    val response = receiver.onData(data)
                    if (response != null) {
                        onError(response)
                    }
                }
            }

            // If handling the data led to a reset or disconnect, currentCommand no longer matches,
            // and sending is not resumed.
            if (activeCommand === currentCommand) {
                sendNext()
            }
        }

        /**
         * Unlike clearState, this also drops the queue, the current command and pending timeouts.
         */
        fun reset() {
            timeoutHandler.cancelAll()
            queue.clear()
            currentCommand = null
            bufferSize = 0
            ready = false
        }

        override fun onConnected() {
            ready = true
            retryCount = 0
            sendNext()
        }

        /**
         * With maxRetries 3, the first three CONNECTION_ERRORs each stop the carrier and retry,
         * and the fourth reaches the receivers. The retry's sendNext returns at once because
         * release cleared ready, so the kept queue resumes only on the next onConnected, which
         * also resets the count.
         */
        override fun onError(fault: TransportFault) {
            if (fault.type === TransportFault.CONNECTION_ERROR && retryCount < options.maxRetries) {
                release()
                retryCount++
                sendNext()
            } else {
                if (receivers != null) {
                    for (receiver in receivers!!) {
                        receiver.onError(fault)
                    }
                }
                if (!fault.isRecoverable) {
                    disconnect()
                }
            }
        }

        fun clearState() {
            bufferSize = 0
            ready = false
        }

        /**
         * The command is reset before its timeout is scheduled, so the progress snapshot starts
         * from the reset state. Queue waiting time counts toward the timeout. A send is started
         * only when nothing is in flight.
         */
        fun enqueue(command: Command) {
            queue.add(command)
            command.reset()
            scheduleTimeout(command)
            if (currentCommand == null || isCompleted(currentCommand!!)) {
                sendNext()
            }
        }

        /**
         * Commands already done, or no longer current or queued, are ignored. A snapshot of 2
         * against current progress 5 reschedules with 5, while an unchanged 2 raises the command's
         * fault.
         */
        fun expireCommand(command: Command, progress: Int) {
            if (!isCompleted(command) && (command === currentCommand || queue.contains(command))) {
                if (command.getProgress() > progress) {
                    // Progress detected, reschedule timeout
                    scheduleTimeout(command)
                } else {
                    // No progress: likely timed out
                    onError(command.createFault())
                }
            }
        }
    }

    @Throws(TransportFault::class)
    constructor(carrier: Carrier) {
        if (isConnected) throw TransportFault(TransportFault.GENERAL_ERROR)
        transport = ConnectionTransport(carrier.protocol(), carrier.options())
        this.carrier = carrier
        this.carrier!!.setListener(transport)
    }

    private fun release() {
        if (carrier != null) {
            carrier!!.stop()
            transport!!.clearState()
        }
    }

    /**
     * The listener is detached before close so the closing carrier cannot call back into the
     * discarded transport. Receivers are dropped too, and later sends throw.
     */
    fun disconnect() {
        if (carrier != null) {
            transport!!.reset()
            carrier!!.setListener(null)
            carrier!!.close()
            carrier = null
            transport = null
            receivers = null
        }
    }

    @Throws(TransportFault::class)
    fun send(command: Command) {
        if (carrier == null) throw TransportFault(TransportFault.GENERAL_ERROR)
        transport!!.enqueue(command)
    }

    fun addReceiver(receiver: Receiver) {
        if (receivers == null) receivers = ArrayList()
        receivers!!.add(receiver)
    }

    fun removeReceiver(receiver: Receiver) {
        if (receivers == null) return
        // Walking backwards keeps removeAt from skipping entries; every entry that is the same
        // instance is removed.
        var i = receivers!!.size - 1
        while (i >= 0) {
            if (receivers!![i] === receiver) {
                receivers!!.removeAt(i)
            }
            i--
        }
    }
}
