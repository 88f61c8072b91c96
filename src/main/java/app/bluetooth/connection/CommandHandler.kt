/*
 * Turns command timeouts into Handler messages. scheduleTimeout posts a delayed message carrying
 * the command and its progress at that moment. handleMessage later passes both back to the
 * transport's expireCommand, which decides whether progress was made. The transport is held
 * weakly, and cancelAll drops pending timeouts and clears that reference, so any message that
 * still arrives is ignored.
 */
package app.bluetooth.connection

import android.os.Handler
import android.os.Message
import org.dorbezo.mss.bluetooth.command.BluetoothCommand as Command
import java.lang.ref.WeakReference

class CommandHandler(connectionTransport: ConnectionManager.ConnectionTransport) : Handler() {
    private val transportRef: WeakReference<ConnectionManager.ConnectionTransport?> =
        WeakReference(connectionTransport)

    fun scheduleTimeout(command: Command, progress: Int) {
        val timeoutMs: Int = command.getTimeout()
        // A timeout of zero or less means the command is never timed out.
        if (timeoutMs > 0) {
            val msg = obtainMessage(MSG_TIMEOUT, progress, 0, command)
            this.sendMessageDelayed(msg, timeoutMs.toLong())
        }
    }

    fun cancelAll() {
        this.removeMessages(MSG_TIMEOUT)
        transportRef.clear()
    }

    override fun handleMessage(timeoutMessage: Message) {
        //we handle only timeout messages
        if (timeoutMessage.what == MSG_TIMEOUT) {
            val connectionTransport = transportRef.get()
            if (connectionTransport != null) {
                val command = timeoutMessage.obj as Command
                val oldProgress = timeoutMessage.arg1
                connectionTransport.expireCommand(command, oldProgress)
            }
        }
    }

    companion object {
        private const val MSG_TIMEOUT: Int = 2
        const val MAX_PENDING: Int = 8
    }
}
