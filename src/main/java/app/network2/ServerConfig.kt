/*
 * Holds the backend base addresses and keeps per-environment settings in one SharedPreferences
 * file. At load it copies all addresses from the first known environment. The refresh methods and
 * switchEnvironment later replace them from the stored or given environment. Account and event
 * servers are ordered lists read by index, and a saved override address can be placed at their
 * front.
 */
package app.network2

import android.content.Context
import android.content.SharedPreferences
import app.auth.JsonUtil
import app.auth.PrefsHelper
import app.common.Environments
import org.dorbezo.mss.model.network.Environment

object ServerConfig {

    private var accountServers: Array<String>

    private var eventServers: Array<String>

    private var discoveryServer: String

    private var statisticServer: String

    private var defaultPanelNode: String

    private var fileServer: String

    init {
        val environment: Environment = Environments.getEnvironments().first()
        this.accountServers = environment.accountServers
        this.eventServers = environment.eventServers
        this.discoveryServer = environment.discoveryServer
        this.statisticServer = environment.statisticServer
        this.defaultPanelNode = environment.defaultPanelNode
        this.fileServer = environment.fileServer
    }

    private fun connectionKey(context: Context, serverFunction: ServerFunction): String {
        // Keys are scoped by function and environment. For example, ACCOUNT with display name X
        // gives availableServerConnectionKey.ACCOUNT.-X, so each environment keeps its own
        // override.
        return "availableServerConnectionKey." + serverFunction.name + "." + environmentSuffix(context)
    }

    private fun environmentSuffix(context: Context): String {
        // A stored key that matches no environment makes first throw NoSuchElementException. With
        // no stored key, the first environment is used.
        val env =
            currentEnvironmentKey(context)?.let { key ->
                Environments.getEnvironments().first { it.keyValue == key }
            } ?: Environments.getEnvironments().first()
        val suffix = env.displayName
        // A null display name gives an empty suffix; otherwise a leading dash is added.
        return suffix?.let { "-$it" } ?: ""
    }

    fun accountServer(index: Int): String? {
        if (index >= accountServers.size) return null
        return accountServers[index]
    }

    fun accountServerUrl(index: Int): String? {
        if (index >= accountServers.size) return null
        return accountServers[index] + "/"
    }

    fun currentEnvironmentKey(context: Context): String? {
        return preferences(context).getString("currentEnvironmentKey", null)
    }

    fun discoveryUrl(): String {
        return "$discoveryServer/"
    }

    fun eventServer(index: Int): String? {
        if (index >= eventServers.size) return null
        return eventServers[index]
    }

    fun eventServerUrl(index: Int): String? {
        if (index >= eventServers.size) return null
        return eventServers[index] + "/"
    }

    fun fileServerUrl(): String {
        return "$fileServer/"
    }

    fun getOverrideServer(context: Context, serverFunction: ServerFunction): EventField? {
        // Returns null when no override was saved for this function in the current environment.
        val json = preferences(context).getString(connectionKey(context, serverFunction), null)
            ?: return null
        return JsonUtil.fromJsonOrNull(json, EventField::class.java)
    }

    fun getSavedDnsName(context: Context, deviceId: Long): String? {
        return preferences(context).getString(PrefsHelper.dnsKey(deviceId), null)
    }

    fun getVersionTag(context: Context): String {
        val appVersion: String = "7.37.34-202407011429"
        // The environment suffix is appended, so a display name X turns the fixed version string
        // into that string followed by -X.
        return appVersion + environmentSuffix(context)
    }

    fun panelNodeSocketUrl(): String {
        return "$defaultPanelNode/sockets"
    }

    fun panelNodeUrl(): String {
        return "$defaultPanelNode/"
    }

    fun preferences(context: Context): SharedPreferences {
        return PrefsHelper.getPrefs(context, "maksSetupPreferenceServer")
    }

    fun refreshAccountServers(context: Context) {
        val env =
            currentEnvironmentKey(context)?.let { key ->
                Environments.getEnvironments().first { it.keyValue == key }
            } ?: Environments.getEnvironments().first()
        accountServers = env.accountServers
        // The override is only used if the list already holds it. It is then put in front and the
        // original entry stays, so [a, b] with override b becomes [b, a, b] and index 0 tries the
        // override first.
        getOverrideServer(context, ServerFunction.ACCOUNT)?.address?.let { override ->
            if (accountServers.contains(override)) {
                accountServers = Array(accountServers.size + 1) { idx ->
                    if (idx == 0) override else accountServers[idx - 1]
                }
            }
        }
    }

    fun refreshEventServers(context: Context) {
        val env =
            currentEnvironmentKey(context)?.let { key ->
                Environments.getEnvironments().first { it.keyValue == key }
            } ?: Environments.getEnvironments().first()
        eventServers = env.eventServers
        // Same rule as for account servers, using the EVENT override.
        getOverrideServer(context, ServerFunction.EVENT)?.address?.let { override ->
            if (eventServers.contains(override)) {
                eventServers = Array(eventServers.size + 1) { idx ->
                    if (idx == 0) override else eventServers[idx - 1]
                }
            }
        }
    }

    fun saveDnsName(context: Context, deviceId: Long, dnsName: String) {
        preferences(context).edit()
            .putString(PrefsHelper.dnsKey(deviceId), dnsName)
            .apply()
    }

    fun saveServerOverride(
        context: Context,
        serverFunction: ServerFunction,
        address: String
    ) {
        val eventField = EventField(address)
        // Stored as JSON under the current environment's key. The refresh methods read back only
        // the ACCOUNT and EVENT entries.
        val json = JsonUtil.toJson(eventField)
        preferences(context).edit()
            .putString(connectionKey(context, serverFunction), json)
            .apply()
    }

    fun statisticUrl(): String {
        return "$statisticServer/"
    }

    fun switchEnvironment(context: Context, environmentKey: String) {
        // These refresh calls use the environment key already stored in preferences, not
        // environmentKey. Only the four single addresses below come from the given key. An unknown
        // key throws NoSuchElementException after the lists were already refreshed.
        refreshAccountServers(context)
        refreshEventServers(context)
        val env =
            Environments.getEnvironments().firstOrNull { it.keyValue == environmentKey }
                ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
        this.discoveryServer = env.discoveryServer
        this.statisticServer = env.statisticServer
        this.defaultPanelNode = env.defaultPanelNode
        this.fileServer = env.fileServer
    }

    fun websocketUrl(dnsName: String): String {
        // Device sockets use the given DNS name with a fixed port 50100 and the sockets path.
        return "wss://$dnsName:50100/sockets"
    }
}
