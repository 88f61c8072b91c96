/*
 * Callback through which a BluetoothCommand reports itself together with its current progress.
 */
package org.dorbezo.mss.bluetooth.command

interface CommandListener {
    fun onCommandResult(command: BluetoothCommand, progress: Int)
}
