/*
 * Asks the discovery API for a DNS name keyed by a serial number or IMEI and handles the reply on
 * the main thread. fetchDnsName puts a good result on the panel account and saves it under the
 * serial number. On an error, a timeout, or a flagged or empty body, it falls back to the saved
 * name. refreshDnsName sets or clears the WebSocketManager auth token instead. Both methods share
 * one disposable, so starting either one disposes the request still in flight, and that request's
 * callback never runs.
 */
package app.network

import android.content.Context
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AppSchedulers
import app.net.WebSocketManager
import app.network2.ApiProvider
import app.network2.ServerConfig
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.model.AccountPanelData
import java.util.concurrent.TimeUnit

class DnsLookup {
    /**
     * Holds the only pending discovery request; each public call disposes it before replacing it.
     */
    private var disposable: Disposable? = null

    private fun resolveDnsName(context: Context, data: AccountPanelData) {
        // With no serial number this sets dnsName to null, because there is no key to read a saved
        // name from.
        data.dnsName = data.serialNumberLong?.let { ServerConfig.getSavedDnsName(context, it) }
    }

    private fun assignDnsName(data: AccountPanelData, dnsName: String?) {
        data.dnsName = dnsName
    }

    private fun updateDnsName(context: Context, data: AccountPanelData, dnsName: String) {
        assignDnsName(data, dnsName)
        // Only a non-null serial can serve as a storage key; without it the name is kept in memory
        // only.
        if (data.serialNumberLong != null)
            saveDnsName(context, data.serialNumberLong!!, dnsName)
    }

    private fun saveDnsName(context: Context, key: Long, dnsName: String) {
        ServerConfig.saveDnsName(context, key, dnsName)
    }

    /**
     * actionOnComplete runs once, on the main thread, after success or failure, with the same
     * panelAccount object it was given.
     */
    fun fetchDnsName(context: Context, panelAccount: AccountPanelData, actionOnComplete: (AccountPanelData) -> Unit) {
        disposable?.dispose()
        val discoveryApi = ApiProvider.createDiscoveryApi()
        // A missing serial is sent as -1; any fallback then yields a null dnsName. Example: a body
        // with result "x" and no error sets dnsName to "x" and saves "x" under the serial.
        disposable = discoveryApi.discoverDns((panelAccount.serialNumberLong ?: -1L))
                .timeout(10L, TimeUnit.SECONDS)
                .subscribeOn(IoSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            resolveDnsName(context, panelAccount)
                            actionOnComplete(panelAccount)
                        },
                        onSuccess = {
                            if (it.body()?.isAnyError() == true || it.body()?.result == null)
                                resolveDnsName(context, panelAccount)
                            else
                                updateDnsName(context, panelAccount, it.body()?.result.toString())
                            actionOnComplete(panelAccount)
                        }
                )
    }

    /**
     * The 20-second timeout, like any network error, reaches onError and clears the auth token.
     */
    fun refreshDnsName(imeiNumber: Long, actionOnComplete: () -> Unit) {
        disposable?.dispose()
        val discoveryApi = ApiProvider.createDiscoveryApi()
        disposable = discoveryApi
                .discoverDns(imeiNumber)
                .timeout(20L, TimeUnit.SECONDS)
                .subscribeOn(IoSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            WebSocketManager.setAuthToken(null)
                            actionOnComplete()
                        },
                        onSuccess = {
                            if (it.body()?.isAnyError() == true ||
                                    it.body()?.result == null
                            ) WebSocketManager.setAuthToken(null)
                            else WebSocketManager.setAuthToken(it.body()?.result.toString())
                            actionOnComplete()
                        }
                )
    }
}
