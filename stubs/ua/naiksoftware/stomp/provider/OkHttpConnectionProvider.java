/* Stand-in for the STOMP client library (not served): the web socket over OkHttp. */
package ua.naiksoftware.stomp.provider;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import ua.naiksoftware.stomp.dto.LifecycleEvent;

public class OkHttpConnectionProvider extends AbstractConnectionProvider {
    private final String uri;
    private final Map<String, String> connectHttpHeaders;
    private final OkHttpClient okHttpClient;
    private volatile WebSocket openSocket;

    public OkHttpConnectionProvider(String uri, Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        this.uri = uri;
        this.connectHttpHeaders = connectHttpHeaders;
        this.okHttpClient = okHttpClient;
    }

    @Override
    public void createWebSocketConnection() {
        Request.Builder request = new Request.Builder().url(uri);
        if (connectHttpHeaders != null) {
            for (Map.Entry<String, String> header : connectHttpHeaders.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        openSocket = okHttpClient.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // OPENED carries no handshake response headers here, while the library's event
                // includes them.
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
            }

            // Only text frames are passed on, since binary frames reach OkHttp's empty default
            // listener method, while the library decodes them as UTF-8 and emits them too.
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                messagesStream.onNext(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                openSocket = null;
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                openSocket = null;
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(t)));
            }
        });
    }

    @Override
    protected void rawSend(String stompMessage) {
        openSocket.send(stompMessage);
    }

    @Override
    protected boolean isOpen() {
        return openSocket != null;
    }

    @Override
    protected void rawDisconnect() {
        WebSocket socket = openSocket;
        if (socket != null) {
            socket.close(1000, "");
        }
    }
}
