package com.dorredor.faceting.chatting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The other user of a chat room, on a second device: a plain STOMP client on the chat server. */
final class ChatPartner {
    /** The bodies of the MESSAGE frames received on the room's topic. */
    final List<String> received = new CopyOnWriteArrayList<>();
    private final WebSocket socket;
    private final String roomId;
    private final int seqId;

    ChatPartner(String roomId, int seqId) throws Exception {
        this.roomId = roomId;
        this.seqId = seqId;
        CountDownLatch connected = new CountDownLatch(1);
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://www.server.example:17070/ws/websocket").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        if (text.startsWith("CONNECTED")) {
                            connected.countDown();
                        } else if (text.startsWith("MESSAGE")) {
                            received.add(text.substring(text.indexOf("\n\n") + 2, text.indexOf('\u0000')));
                        }
                    }
                });
        socket.send("CONNECT\naccept-version:1.1\nheart-beat:0,0\n\n\u0000");
        if (!connected.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("chat server did not connect");
        }
        socket.send("SUBSCRIBE\nid:partner\ndestination:/topic/public/" + roomId + "\n\n\u0000");
        send("addUser", new JSONObject().put("sender", seqId).put("type", "JOIN"));
    }

    void send(String action, JSONObject body) {
        socket.send("SEND\ndestination:/app/chat/" + action + "/" + roomId + "\n\n" + body + "\u0000");
    }

    void say(String text) throws JSONException {
        send("sendMessage", new JSONObject().put("sender", seqId).put("type", "CHAT").put("content", text).put("contentType", "0001060101"));
    }

    void close() {
        socket.close(1000, "");
    }
}
