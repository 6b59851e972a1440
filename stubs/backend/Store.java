/*
 * The backend stand-in's data (see BackendServer.java), in memory: accounts, issued tokens,
 * profiles and settings, notices. A fresh server holds a few seed users and notices.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Store {
    /** One account and its profile. */
    public static final class User {
        public final int seqId;
        public String channelType;
        public String channelId;
        public String channelToken;
        public String username = "";
        public String description = "";
        public String job = "";
        public String location = "";
        public String gender = "";
        public String birthday = "";
        public double latitude;
        public double longitude;
        public String language = "EN";
        public String url = "";
        public String datingUrl = "";
        public int qaNum;
        public boolean complete;
        public boolean push = true;
        public boolean visible = true;
        public final List<String> tags = new ArrayList<>();
        public final Map<String, String> searchPreference = new LinkedHashMap<>();
        public final Map<String, String> pushInfo = new LinkedHashMap<>();
        public boolean withdrawn;

        User(int seqId) {
            this.seqId = seqId;
            searchPreference.put("minage", "18");
            searchPreference.put("maxage", "60");
            searchPreference.put("gender", "F");
            searchPreference.put("distance", "0");
            searchPreference.put("matchrate", "0");
        }
    }

    /** One notice-board post. */
    public static final class Notice {
        public final int postId;
        public final String boardType;
        public final String title;
        public final String content;
        public final String regDate;

        Notice(int postId, String boardType, String title, String content, String regDate) {
            this.postId = postId;
            this.boardType = boardType;
            this.title = title;
            this.content = content;
            this.regDate = regDate;
        }
    }

    /** A chat room between two users, created when they match. */
    public static final class Room {
        public final String id;
        public final int first;
        public final int second;
        public String lastMsg = "";
        public String lastMsgType = "0001060101";
        public String lastMsgTime;
        public final Map<Integer, Integer> unread = new LinkedHashMap<>();
        /** The chat's messages, oldest first. */
        public final List<ChatLine> messages = new ArrayList<>();

        Room(String id, int first, int second, String now) {
            this.id = id;
            this.first = first;
            this.second = second;
            this.lastMsgTime = now;
            unread.put(first, 0);
            unread.put(second, 0);
        }

        public int partnerOf(int seqId) {
            return seqId == first ? second : first;
        }
    }

    /** One chat message, as the chat server keeps and sends it. */
    public static final class ChatLine {
        public final String msgId;
        public final int sender;
        public final String content;
        public final String contentType;
        public final String sendDate;
        public boolean read;

        ChatLine(String msgId, int sender, String content, String contentType, String sendDate) {
            this.msgId = msgId;
            this.sender = sender;
            this.content = content;
            this.contentType = contentType;
            this.sendDate = sendDate;
        }

        org.json.JSONObject toJson() throws org.json.JSONException {
            return new org.json.JSONObject().put("msgId", msgId).put("sender", sender).put("content", content)
                    .put("contentType", contentType).put("sendDate", sendDate).put("read", read ? "READ" : "UNREAD");
        }
    }

    /** A nice (like) from one user to another, and whether its receiver has seen it. */
    public static final class Nice {
        public final int from;
        public final int to;
        public boolean seen;

        public Nice(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    /** The newest app version, as the version check answers it. */
    public volatile String appVersion = "2.0.22";
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Nice> nices = new ArrayList<>();
    /** Users each user passed on. */
    public final Map<Integer, java.util.Set<Integer>> passes = new LinkedHashMap<>();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Uploaded images by path, served back under /img/. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    public final List<String> reports = new ArrayList<>();
    /** Paid receipts, as "user product orderId". */
    public final List<String> payments = new ArrayList<>();
    /**
     * Whether the app store confirms the receipts sent in; it can't be asked here, so receipts are
     * refused unless a test's own call sets this.
     */
    public volatile boolean storeConfirmsReceipts;
    public final Map<String, Integer> accessTokens = new LinkedHashMap<>();
    public final Map<String, Integer> refreshTokens = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    private int nextSeqId = 1;

    Store() {
        String now = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(new Date());
        notices.add(new Notice(1, "0001090101", "Welcome", "<p>Welcome to the dating pool.</p>", "2026.01.05 10:00"));
        notices.add(new Notice(2, "0001090102", "How does matching work?", "<p>Send a nice; a nice back is a match.</p>", "2026.03.12 09:30"));
        notices.add(new Notice(3, "0001090101", "Service update", "<p>Chat photos are now supported.</p>", now));
        seedUser("0000000101", "mina@mail.example", "secret1", "Mina", "F", "19950312", "Seoul");
        seedUser("0000000101", "jun@mail.example", "secret2", "Jun", "M", "19920704", "Busan");
        seedUser("0000000101", "sora@mail.example", "secret3", "Sora", "F", "19980121", "Incheon");
    }

    private void seedUser(String type, String id, String password, String name, String gender, String birthday, String location) {
        User user = createUser(type, id, password);
        user.username = name;
        user.gender = gender;
        user.searchPreference.put("gender", "M".equals(gender) ? "F" : "M");
        user.birthday = birthday;
        user.location = location;
        user.qaNum = 6;
        user.complete = true;
        byte[] picture = picture(user.seqId);
        putPicture(user, false, picture);
        putPicture(user, true, picture);
    }

    /** Keeps a profile or dating-pool picture under /img/ and points the user's address at it. */
    String putPicture(User user, boolean dating, byte[] image) {
        String path = "/img/" + user.seqId + (dating ? "/DraviTia.jpg" : "/profile.jpg");
        images.put(path, image);
        String url = "https://www.server.example:11512" + path;
        if (dating) {
            user.datingUrl = url;
        } else {
            user.url = url;
        }
        return url;
    }

    /** A plain JPEG in one colour of the user's own, as an upload would store it. */
    private static byte[] picture(int seqId) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.getHSBColor(seqId * 0.3f, 0.4f, 0.8f));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public synchronized User createUser(String channelType, String channelId, String channelToken) {
        User user = new User(nextSeqId++);
        user.channelType = channelType;
        user.channelId = channelId;
        user.channelToken = channelToken;
        users.put(user.seqId, user);
        return user;
    }

    public synchronized User findAccount(String channelType, String channelId) {
        for (User user : users.values()) {
            if (!user.withdrawn && channelId != null && channelId.equals(user.channelId)
                    && (channelType == null || channelType.equals(user.channelType))) {
                return user;
            }
        }
        return null;
    }

    /** New access and refresh tokens for the user; the old refresh token stops working. */
    public synchronized String[] issueTokens(User user) {
        refreshTokens.values().removeIf(id -> id == user.seqId);
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user.seqId);
        refreshTokens.put(refresh, user.seqId);
        return new String[]{access, refresh};
    }

    public synchronized User userForAccessToken(String token) {
        Integer id = token == null ? null : accessTokens.get(token);
        User user = id == null ? null : users.get(id);
        return user == null || user.withdrawn ? null : user;
    }

    public synchronized User userForRefreshToken(String token) {
        Integer id = token == null ? null : refreshTokens.get(token);
        User user = id == null ? null : users.get(id);
        return user == null || user.withdrawn ? null : user;
    }

    public synchronized Nice findNice(int from, int to) {
        for (Nice nice : nices) {
            if (nice.from == from && nice.to == to) {
                return nice;
            }
        }
        return null;
    }

    public synchronized boolean matched(int a, int b) {
        return findNice(a, b) != null && findNice(b, a) != null;
    }

    public synchronized Room roomBetween(int a, int b) {
        for (Room room : rooms.values()) {
            if ((room.first == a && room.second == b) || (room.first == b && room.second == a)) {
                return room;
            }
        }
        return null;
    }

    public synchronized Room openRoom(int a, int b) {
        Room room = roomBetween(a, b);
        if (room == null) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            room = new Room(UUID.randomUUID().toString().replace("-", "").substring(0, 24), a, b, now);
            rooms.put(room.id, room);
        }
        return room;
    }

    public synchronized void revokeTokens(User user) {
        accessTokens.values().removeIf(id -> id == user.seqId);
        refreshTokens.values().removeIf(id -> id == user.seqId);
    }
}
