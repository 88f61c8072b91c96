/*
 * Groups the server endpoints and default panel node of one deployment environment.
 */
package org.dorbezo.mss.model.network

data class Environment(
    val displayName: String? = null,
    val key: EnvironmentKey,
    val defaultPanelNode: String,
    val accountServers: Array<String>,
    val eventServers: Array<String>,
    val fileServer: String,
    val discoveryServer: String,
    val statisticServer: String
) {
    /**
     * Set once from the key's string when the object is built.
     */
    val keyValue: String = key.value
}
