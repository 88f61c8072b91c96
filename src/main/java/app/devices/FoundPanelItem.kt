/*
 * Holds one discovered panel row: its labels, its link type and its click handler.
 */
package app.devices

data class FoundPanelItem(
    val name: String,
    val serialText: String,
    val distance: String,
    val isWifi: Boolean,
    val actionOnClick: ((() -> Unit) -> Unit)
) {
    fun getSerialWithoutColons() = serialText.replace(":", "")
}
