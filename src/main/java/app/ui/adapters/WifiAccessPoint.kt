/*
 * Holds one scanned access point. Selected is a byte compared with the SelectionState values, so
 * only 1 reads as selected, and any security type other than Unsecured counts as secured.
 */
package app.ui.adapters

import org.dorbezo.mss.bluetooth.command.WifiSecurityType

data class WifiAccessPoint(
    val name: String,
    val protectionLevel: WifiSecurityType,
    val signalLevel: Int,
    val selected: Byte,
) {
    fun isSelected(): Boolean {
        return selected == SelectionState.Selected.value
    }

    fun isSecured(): Boolean {
        return protectionLevel != WifiSecurityType.Unsecured
    }

    sealed class SelectionState(val value: Byte) {
        object Unselected : SelectionState(0.toByte())
        object Selected : SelectionState(1.toByte())
    }
}
