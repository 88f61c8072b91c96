/*
 * Turns OkHttp socket callbacks into WebSocketManager state and events. When a socket opens, the
 * manager is marked connected and Open is published. On closing or failure, a socket that is still
 * current marks the manager disconnected, has it close, and publishes Close, with the close code
 * or with null after a failure. Text frames go unparsed to the supplied callback.
 */
package app.net

import android.util.Log
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class ManagedWebSocketListener(
    private val webSocketManager: WebSocketManager,
    private val actionOnMessage: (message: String) -> Unit
) : WebSocketListener() {
    companion object {
        private const val TAG = "WebSocket"
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        Log.w("WebSocket", "Closing webSocket: $code / $reason")
        // A socket replaced by a newer connection must not close or report on its successor.
        if (webSocketManager.isReplaced(webSocket)) return
        webSocketManager.setConnected(false)
        // close sends code 1000 on the manager's current socket, stops its client's dispatcher
        // threads and clears the reference, so the next sendCommand finds no socket and
        // reconnects.
        webSocketManager.close(reason = "Due to fail")
        webSocketManager.events.onNext(
            WebSocketEventContainer(
                WebSocketEventType.Close,
                code
            )
        )
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Log.e(TAG, "Error : ${t.message}, response: ${response}, socket: $webSocket", t)
        // A socket replaced by a newer connection must not close or report on its successor.
        if (webSocketManager.isReplaced(webSocket)) return
        webSocketManager.setConnected(false)
        webSocketManager.close(reason = "Due to fail")
        webSocketManager.events.onNext(
            WebSocketEventContainer(
                WebSocketEventType.Close,
                null
            )
        )
    }

    override fun onMessage(webSocket: WebSocket, inputJson: String) {
        Log.i(TAG, "Received $inputJson")

        // The manager passes MessageRouter.handleMessage here, so all decoding happens there.
        actionOnMessage(inputJson)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        // Unlike the close paths, this does not check isReplaced, so any socket that opens sets
        // connected.
        webSocketManager.setConnected(true)
        webSocketManager.events.onNext(
            WebSocketEventContainer(
                WebSocketEventType.Open,
                null
            )
        )
    }

}
