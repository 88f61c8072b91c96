package app.status

/**
 * getPanelDocUrl picks the panel help page from this value; Ethernet gets the default page.
 */
enum class NetworkType {
    /** Проводное соединение */
    Ethernet,
    /** Wi-Fi модем */
    Wifi,
    /** Сотовый модем */
    LTE
}
