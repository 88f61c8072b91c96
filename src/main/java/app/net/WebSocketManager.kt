package app.net

import android.util.Log
import app.auth.AuthorizedUser
import app.network2.ServerConfig
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

object WebSocketManager {
    /** The manager itself, for callers that reach it through an instance. */
    val instance: WebSocketManager
        @JvmName("instance") get() = this

    val isConnected: Boolean
        get() = connected

    fun setAuthToken(token: String?) {
        this.authToken = token
    }

    fun setConnected(it: Boolean) {
        connected = it
    }


    /**
     * Always returns true, even when the payload was handed to the reconnect path. A null socket
     * counts as not sent.
     */
    fun sendCommand(payload: String, safeCounter: Int = 0): Boolean {
        val webSocket = webSocket
        val isSent = webSocket?.send(payload) ?: false

        /**
         * если сообщение не отправлено или изменился url подключения,
         * то переподключаемся с новым токеном и повторяем отправку
         */
        if(!isSent || !isUrlUnchanged()) {
            // Reconnects with a fresh token, then retries on the new socket. safeCounter counts
            // the retries.
            AuthorizedUser.requireToken { newToken ->
                Log.i("WebSocket", "WebSocket created with email= ${AuthorizedUser.getEmail()}")
                connect(newToken)
                sendCommand(payload, safeCounter + 1)
            }
        }
        else { Log.i("WebSocket", "Send : $payload") }
        return true
    }

    fun send(payload: String): Boolean = sendCommand(payload)

    fun close(reason: String) {
        Log.i("WebSocket", "WebSocket session closed with this reason: $reason")
        // 1000 is the WebSocket normal-closure code. Shutting down the executor stops the client's
        // threads.
        webSocket?.close(1000, reason)
        httpClient?.dispatcher()?.executorService()?.shutdownNow()
        webSocket = null
    }

    /** True when connect has already put another socket in place of this one. */
    fun isReplaced(socket: WebSocket): Boolean = webSocket.let { it != null && it !== socket }

    private fun isUrlUnchanged(): Boolean {
        return currentUrl == buildUrl()
    }
    private fun connect(authToken: String) {
        // The new socket is put in place first, so the previous socket's listener sees isReplaced
        // when that socket is cancelled and its client's threads are stopped.
        val previousSocket = webSocket
        val previousClient = httpClient
        httpClient = createHttpClient()

        currentUrl = buildUrl()
        val request = Request.Builder()
            .url(currentUrl)
            .addHeader("Authorization", authToken)
            .build()

        val listener = ManagedWebSocketListener(this) { MessageRouter.handleMessage(it) }

        webSocket = httpClient?.newWebSocket(request, listener)
        previousSocket?.cancel()
        previousClient?.dispatcher()?.executorService()?.shutdownNow()
    }

    private fun createHttpClient(): OkHttpClient {
        // Pings every 15 seconds keep the link alive and let OkHttp notice a dead peer.
        return OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .pingInterval(15, TimeUnit.SECONDS)
            .build()
    }

    private fun buildUrl(): String {
        return if(authToken == null) {
            ServerConfig.panelNodeSocketUrl()
        } else {
            ServerConfig.websocketUrl(authToken!!)
        }
    }


    private var webSocket: WebSocket? = null
    private var authToken: String? = null
    private var connected: Boolean = false
    /**
     * authToken is declared above and starts as null, so this first URL is the token-less panel
     * node URL.
     */
    private var currentUrl = buildUrl()
    private var httpClient: OkHttpClient? = null

    val events: Subject<WebSocketEventContainer> = PublishSubject.create()

}
