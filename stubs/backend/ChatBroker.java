/*
 * The backend stand-in's chat (see BackendServer.java): a STOMP 1.1 broker over the web socket at
 * wss://...:17070/ws/websocket. Each room's topic is /topic/public/{room}; the app sends to
 * /app/chat/{addUser,sendMessage,getMessage,read,read/.../join}/{room}. Messages are kept per room
 * in the Store and relayed between the two users of the room; the history and read marks are
 * answered from what is kept.
 */
package backend;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class ChatBroker {
    static final String TEXT = "0001060101";
    static final String PHOTO = "0001060102";
    private static final String LEAVE = "0001060202";
    private static final int HEART_BEAT_MS = 10000;

    private final Store store;
    private final Set<Session> sessions = new CopyOnWriteArraySet<>();
    private final ScheduledExecutorService heartBeats = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "chat-heart-beat");
        thread.setDaemon(true);
        return thread;
    });

    ChatBroker(Store store) {
        this.store = store;
    }

    /** A new web-socket connection. */
    WebSocketListener session() {
        return new Session();
    }

    /** Stores a message from the sender in the room and relays it to the room's subscribers. */
    synchronized JSONObject post(Store.Room room, int sender, String content, String contentType) throws JSONException {
        Store.ChatLine line = new Store.ChatLine(UUID.randomUUID().toString().replace("-", ""), sender, content, contentType,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        room.messages.add(line);
        room.lastMsg = content;
        room.lastMsgType = contentType;
        room.lastMsgTime = line.sendDate;
        int receiver = room.partnerOf(sender);
        room.unread.merge(receiver, 1, Integer::sum);
        JSONObject message = line.toJson().put("type", "CHAT").put("receiver", receiver);
        if (PHOTO.equals(contentType)) {
            // An uploaded photo is relayed once its upload has been answered, as over a network.
            heartBeats.schedule(() -> publish(room.id, message.toString(), null), 500, TimeUnit.MILLISECONDS);
        } else {
            publish(room.id, message.toString(), null);
        }
        return message;
    }

    /** The user left the room: the partner's open screen is told. */
    void left(Store.Room room, int leaver) throws JSONException {
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
        String notice = new JSONObject().put("code", LEAVE).put("date", date).toString();
        for (Session session : sessions) {
            if (session.user != leaver) {
                publish(room.id, notice, session);
            }
        }
    }

    /** Sends a MESSAGE frame on the room's topic to every subscriber, or only to one session. */
    private void publish(String roomId, String body, Session only) {
        String destination = "/topic/public/" + roomId;
        for (Session session : sessions) {
            String subscription = session.subscriptions.get(destination);
            if (subscription != null && (only == null || only == session)) {
                session.send("MESSAGE", body, "destination", destination, "subscription", subscription,
                        "message-id", UUID.randomUUID().toString(), "content-type", "application/json");
            }
        }
    }

    /** Marks the partner's messages read by this reader and tells their sender's screens. */
    private synchronized void read(Store.Room room, int reader, List<String> ids) throws JSONException {
        JSONArray marked = new JSONArray();
        for (Store.ChatLine line : room.messages) {
            if (ids.contains(line.msgId) && line.sender != reader && !line.read) {
                line.read = true;
                marked.put(line.toJson());
            }
        }
        room.unread.put(reader, 0);
        if (marked.length() > 0) {
            for (Session session : sessions) {
                if (session.user == room.partnerOf(reader)) {
                    publish(room.id, marked.toString(), session);
                }
            }
        }
    }

    private void handle(Session session, String command, Map<String, String> headers, String body) throws JSONException {
        switch (command) {
            case "CONNECT":
            case "STOMP":
                session.send("CONNECTED", null, "version", "1.1", "heart-beat", HEART_BEAT_MS + "," + HEART_BEAT_MS);
                session.beat = heartBeats.scheduleAtFixedRate(() -> session.socket.send("\n"), HEART_BEAT_MS, HEART_BEAT_MS, TimeUnit.MILLISECONDS);
                break;
            case "SUBSCRIBE":
                session.subscriptions.put(headers.get("destination"), headers.get("id"));
                break;
            case "UNSUBSCRIBE":
                session.subscriptions.values().remove(headers.get("id"));
                break;
            case "SEND":
                send(session, headers.get("destination"), body);
                break;
            case "DISCONNECT":
                session.socket.close(1000, "");
                break;
            default:
                session.send("ERROR", null, "message", "unknown-command");
                break;
        }
    }

    private void send(Session session, String destination, String body) throws JSONException {
        String[] parts = destination.split("/");
        Store.Room room = store.rooms.get(parts[parts.length - 1]);
        if (destination.endsWith("/join") && parts.length >= 2) {
            room = store.rooms.get(parts[parts.length - 2]);
        }
        if (room == null) {
            session.send("ERROR", null, "message", "no-such-room");
            return;
        }
        if (destination.startsWith("/app/chat/addUser/")) {
            JSONObject join = new JSONObject(body);
            session.user = join.getInt("sender");
            publish(room.id, join.toString(), null);
        } else if (destination.startsWith("/app/chat/sendMessage/")) {
            JSONObject message = new JSONObject(body);
            post(room, message.getInt("sender"), message.getString("content"), message.optString("contentType", TEXT));
        } else if (destination.startsWith("/app/chat/getMessage/")) {
            JSONArray history = new JSONArray();
            synchronized (this) {
                for (Store.ChatLine line : room.messages) {
                    history.put(line.toJson());
                }
            }
            publish(room.id, history.toString(), session);
        } else if (destination.endsWith("/join")) {
            List<String> ids = new ArrayList<>();
            JSONArray batch = new JSONArray(body);
            for (int i = 0; i < batch.length(); i++) {
                ids.add(batch.getJSONObject(i).getString("msgId"));
            }
            read(room, session.user, ids);
        } else if (destination.startsWith("/app/chat/read/")) {
            read(room, session.user, List.of(new JSONObject(body).getString("msgId")));
        }
    }

    /** One client's connection: its subscriptions by destination and the user who joined on it. */
    private final class Session extends WebSocketListener {
        final Map<String, String> subscriptions = new java.util.concurrent.ConcurrentHashMap<>();
        volatile int user;
        volatile WebSocket socket;
        volatile ScheduledFuture<?> beat;

        void send(String command, String body, String... headers) {
            StringBuilder frame = new StringBuilder(command).append('\n');
            for (int i = 0; i < headers.length; i += 2) {
                frame.append(headers[i]).append(':').append(headers[i + 1]).append('\n');
            }
            frame.append('\n');
            if (body != null) {
                frame.append(body);
            }
            socket.send(frame.append('\u0000').toString());
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sessions.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            String frame = text.replace("\r\n", "\n");
            int end = frame.indexOf('\u0000');
            frame = end >= 0 ? frame.substring(0, end) : frame;
            if (frame.trim().isEmpty()) {
                return; // a heart-beat
            }
            int blank = frame.indexOf("\n\n");
            String head = blank >= 0 ? frame.substring(0, blank) : frame;
            String body = blank >= 0 ? frame.substring(blank + 2) : "";
            String[] lines = head.trim().split("\n");
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1));
                }
            }
            try {
                handle(this, lines[0], headers, body);
            } catch (JSONException | RuntimeException e) {
                send("ERROR", null, "message", "bad-frame");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, "");
            onClosed(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sessions.remove(this);
            if (beat != null) {
                beat.cancel(false);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClosed(webSocket, 1006, String.valueOf(t));
        }
    }
}
