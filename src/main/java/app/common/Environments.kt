/*
 * Holds the single production environment and exposes the same list through a top-level function
 * and through the Environments object, so every accessor returns one shared instance.
 */
package app.common

import org.dorbezo.mss.model.network.Environment
import org.dorbezo.mss.model.network.EnvironmentKey

private val ENVIRONMENTS = listOf(
    Environment(
        key = EnvironmentKey.PROD,
        defaultPanelNode = "wss://panel.vendor.example:50100",
        accountServers = arrayOf(
            "https://account.vendor.example:10001",
            "https://account-secondary.vendor.example:10001",
        ),
        eventServers = arrayOf(
            "https://events.vendor.example:44121",
            "https://events-secondary.vendor.example:44121",
        ),
        fileServer = "https://firmware.vendor.example:8443",
        discoveryServer = "https://discovery.vendor.example:8080",
        statisticServer = "https://statistic.vendor.example:8080",
    )
)

fun getEnvironments(): List<Environment> {
    return ENVIRONMENTS
}

/**
 * The same shared list, for callers that name it Environments.environments or
 * Environments.getEnvironments().
 */
object Environments {
    val environments: List<Environment>
        /**
         * The JVM name keeps this getter from clashing with getEnvironments() below, which would
         * otherwise have the same signature.
         */
        @JvmName("environmentList") get() = ENVIRONMENTS

    fun getEnvironments(): List<Environment> = ENVIRONMENTS
}
