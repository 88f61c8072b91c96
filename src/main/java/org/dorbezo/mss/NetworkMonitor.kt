package org.dorbezo.mss

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject

/**
 * Keeps the list of currently available networks and publishes connectivity changes. It registers
 * its callback as soon as it is constructed.
 */
class NetworkMonitor(context: Context) : ConnectivityManager.NetworkCallback() {
    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * The callback is created lazily and only once, so every registration uses the same instance.
     */
    private val callbackLazy: Lazy<ConnectivityManager.NetworkCallback> = lazy { createCallback() }
    private val networks = mutableListOf<Network>()

    /**
     * Subject observed from NetworkMonitor.
     */
    val connectivitySubject: Subject<Boolean> = BehaviorSubject.createDefault(false)

    // Gets the network callback.
    private val callback: ConnectivityManager.NetworkCallback
        get() = callbackLazy.value

    private fun createCallback(): ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networks.add(network)
                // The BehaviorSubject starts at false and replays the latest value, so new
                // subscribers see false until the first onAvailable.
                connectivitySubject.onNext(isConnected)
            }

            override fun onLost(network: Network) {
                networks.remove(network)
                connectivitySubject.onNext(isConnected)
            }

            override fun onUnavailable() {
                // Forgets every tracked network, so isConnected becomes false.
                networks.clear()
                connectivitySubject.onNext(isConnected)
            }
        }
    }

    /**
     * Returns if the device is connected to the network or not.
     * @return If the device is connected to a network.
     */
    val isConnected: Boolean
        get() = !networks.isEmpty()

    // Registers the network callback.
    private fun registerCallback() {
        // Uses the builder's default request, with no extra capabilities or transports added.
        val request = NetworkRequest.Builder().build()
        connectivityManager.registerNetworkCallback(request, callback)
    }

    companion object {
        // The current instance of the network monitor. Initialized in the initialize method.
        lateinit var connectivity: NetworkMonitor
            private set

        /**
         * Initializes the NetworkMonitor by creating a new instance of one for the
         * application to use.
         * @param context A context to get the services required.
         */
        fun initialize(context: Context) {
            val networkMonitor = NetworkMonitor(context)
            // Must run before connectivity is read, or the lateinit access throws. Each call
            // creates a new monitor and registers another callback.
            connectivity = networkMonitor
        }
    }

    /**
     * This is declared last, so it runs after networks and connectivitySubject are initialized.
     * Callbacks that arrive right away therefore find both ready.
     */
    init {
        registerCallback()
    }
}
