/*
 * Builds Retrofit service proxies from the base URLs in ServerConfig. Each proxy is passed to
 * RetrofitClient with its interface class, so the interceptor can tell which service sent a
 * request. Every call creates a new Retrofit instance and HTTP client, and nothing is cached.
 */
package app.network2

import app.network3.AccountApi
import app.network3.AirRaidRegionApi
import app.network3.DeviceApi
import app.network3.DiscoveryApi
import app.network3.EventCategoryApi
import app.network3.PictureApi

object ApiProvider {

    /**
     * Returns null once index is at or past the end of the account server list, so callers can try
     * indices from 0 until null.
     */
    fun createAccountApi(index: Int): AccountApi? {
        val url = ServerConfig.accountServerUrl(index) ?: return null
        return RetrofitClient.createRetrofit(url, AccountApi::class.java)
            .create(AccountApi::class.java)
    }

    fun createDiscoveryApi(): DiscoveryApi {
        return RetrofitClient.createRetrofit(ServerConfig.discoveryUrl(), DiscoveryApi::class.java)
            .create(DiscoveryApi::class.java)
    }

    fun createEventApi(index: Int): EventCategoryApi? {
        val url = ServerConfig.eventServerUrl(index) ?: return null
        return RetrofitClient.createRetrofit(url, EventCategoryApi::class.java)
            .create(EventCategoryApi::class.java)
    }

    fun createFileApi(): PictureApi {
        return RetrofitClient.createRetrofit(ServerConfig.fileServerUrl(), PictureApi::class.java)
            .create(PictureApi::class.java)
    }

    fun createPanelNodeApi(): AirRaidRegionApi {
        val url = ServerConfig.panelNodeUrl().replace("wss", "https")
        return RetrofitClient.createRetrofit(url, AirRaidRegionApi::class.java)
            .create(AirRaidRegionApi::class.java)
    }

    fun createStatisticApi(): DeviceApi {
        return RetrofitClient.createRetrofit(ServerConfig.statisticUrl(), DeviceApi::class.java)
            .create(DeviceApi::class.java)
    }
}
