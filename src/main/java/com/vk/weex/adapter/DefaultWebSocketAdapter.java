/*
 * Adapts Weex's WebSocket interface to an OkHttp WebSocket built from the shared client in VKHttp.
 * connect saves the Weex listener and opens the socket; OkHttp's callbacks are relayed to that
 * listener, and failures and bad input become onError messages. destroy clears the listener and
 * cancels the socket, after which callbacks are dropped by the null checks.
 */
package com.vk.weex.adapter;

import androidx.annotation.Nullable;

import com.aldemex.http.VKHttp;
import com.taobao.weex.appfram.websocket.IWebSocketAdapter;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Weex 的 WebSocket 实现，基于 OkHttp 的 WebSocket；事件在 OkHttp 的线程上回调
 */
public class DefaultWebSocketAdapter implements IWebSocketAdapter {

    private WebSocket webSocket;
    private EventListener eventListener;

    @Override
    public void connect(String url, @Nullable String protocol, EventListener listener) {
        // Saved before the URL check so reportError can reach the listener for an invalid URL.
        eventListener = listener;
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            reportError("Invalid URL: " + url);
            return;
        }
        if (protocol != null && protocol.length() > 0) {
            builder.header("Sec-WebSocket-Protocol", protocol);
        }
        webSocket = VKHttp.getInstance().getOkHttpClient().newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (eventListener != null) {
                    eventListener.onOpen();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (eventListener != null) {
                    eventListener.onMessage(text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close frame so the closing handshake completes and onClosed
                // follows.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (eventListener != null) {
                    // Reported as a clean close, since onClosed means the closing handshake
                    // finished.
                    eventListener.onClose(code, reason, true);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                // Failures pass on only the throwable's message, which can be null.
                reportError(t.getMessage());
            }
        });
    }

    /**
     * 未连接时报错，不发送
     */
    @Override
    public void send(String data) {
        // OkHttp's send returns false when it won't queue the message, for example once the socket
        // has started closing.
        if (webSocket == null || !webSocket.send(data)) {
            reportError("WebSocket is not ready");
        }
    }

    @Override
    public void close(int code, String reason) {
        if (webSocket != null) {
            webSocket.close(code, reason);
        }
    }

    /**
     * 立即断开，之后不再回调
     */
    @Override
    public void destroy() {
        // Cleared first so any callback arriving after cancel finds no listener.
        eventListener = null;
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
    }

    private void reportError(String msg) {
        if (eventListener != null) {
            eventListener.onError(msg);
        }
    }
}
