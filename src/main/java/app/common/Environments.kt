package app.common

import org.dorbezo.mss.model.network.Environment
import org.dorbezo.mss.model.network.EnvironmentKey

/**
 * Single production entry. Account and offline-detection each hold two hosts, the second named as
 * secondary.
 */
private val ENVIRONMENTS = listOf(
    Environment(
        key = EnvironmentKey.PROD,
        deviceHardwareName = "wss://panel.vendor.example:50100",
        accountHardwareNames = arrayOf(
            "https://account.vendor.example:10001",
            "https://account-secondary.vendor.example:10001",
        ),
        offlineDetectionHardwareNames = arrayOf(
            "https://events.vendor.example:44121",
            "https://events-secondary.vendor.example:44121",
        ),
        firmwareDeviceHardwareName = "https://firmware.vendor.example:8443",
        multiPurposeDeviceHardwareName = "https://discovery.vendor.example:8080",
        internalUrl = "https://statistic.vendor.example:8080",
    )
)

/**
 * Every call returns the same shared list.
 */
fun getEnvironments(): List<Environment> {
    return ENVIRONMENTS
}
