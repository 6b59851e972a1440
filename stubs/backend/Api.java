/*
 * The backend stand-in's endpoints (see BackendServer.java): each answer is computed from the
 * Store. Calls other than sign-in, sign-up, token refresh and password reset need a token this
 * server issued, or get 401.
 */
package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
    private static final Pattern USER_PATH = Pattern.compile("/api/v1\\.0/users?/(\\d+)(/.*)?");
    private static final String EMAIL = "0000000101";

    private static final Pattern CHAT_ROOM = Pattern.compile("/chat/room/(\\d+)(?:/(\\d+)(?:/([^/]+))?)?");
    private static final Pattern DELETE_OTHER = Pattern.compile("/api/v1\\.0/dating_pool/(match|nice)/(\\d+)");

    private final Store store;
    private final Pool pool;
    private final Sera sera;

    private final ChatBroker chat;

    Api(Store store, ChatBroker chat) {
        this.store = store;
        this.chat = chat;
        this.pool = new Pool(store, chat);
        this.sera = new Sera(store);
    }

    Response answer(Request request) throws JSONException {
        String route = request.method + " " + request.path;
        switch (route) {
            case "POST /api/v1.0/user/token":
                return refresh(request);
            case "PUT /api/v1.0/user/login":
                return login(request);
            case "POST /api/social":
                return socialLogin(request);
            case "POST /api/v1.0/user/signup":
                return signUp(request);
            case "GET /api/v1.0/user/login/findpw":
                return findPassword(request);
            case "GET /api/v1.0/app/version":
                return Response.ok(new JSONObject().put("version", store.appVersion));
            default:
                break;
        }
        if (request.method.equals("GET") && store.images.containsKey(request.path)) {
            return new Response(store.images.get(request.path));
        }
        if (request.method.equals("GET") && request.path.startsWith("/img/")) {
            return Response.error(404, "-404", "no such picture");
        }
        Store.User caller = store.userForAccessToken(request.token);
        if (caller == null) {
            return Response.error(401, "-401", "invalid token");
        }
        switch (route) {
            case "PUT /api/v1.0/user/logout":
                store.revokeTokens(caller);
                return Response.ok(null);
            case "PUT /api/v1.0/language":
                caller.language = request.param("language");
                return Response.ok(null);
            case "GET /api/v1.0/board/notice":
                return notices(request);
            case "GET /api/v1.0/dating_pool":
                return pool.candidates(request, caller);
            case "PUT /api/v1.0/dating_pool/nice":
                return pool.nice(request, caller);
            case "PUT /api/v1.0/dating_pool/pass":
                return pool.pass(request, caller);
            case "GET /api/v1.0/dating_pool/match":
                return pool.list(request, caller, true);
            case "GET /api/v1.0/dating_pool/nice":
                return pool.list(request, caller, false);
            case "POST /api/v1.0/dating_pool/report":
            case "POST /api/v1.0/dating_pool/match/report":
                return pool.report(request, caller);
            case "GET /api/v1.0/badge":
                return pool.badge(caller);
            case "PUT /api/v1.0/read/push":
                return Response.ok(null);
            case "GET /api/v1.0/questions":
                return sera.question(request, caller);
            case "PUT /api/v1.0/questions":
                return sera.answer(request, caller);
            case "GET /api/v1.0/result":
                return sera.result(caller);
            case "GET /api/v1.0/sera/event":
                return sera.recommendations(caller);
            case "GET /api/v1.0/sera/tag":
                return sera.tags(request);
            case "POST /api/v1.0/sera/tag":
                return sera.chooseTag(request, caller);
            case "GET /api/v1.0/user/product":
                return products(request);
            case "POST /chat/sendMessage/file":
                return chatPhoto(request, caller);
            case "POST /api/v1.0/user/payment":
                return payment(request, caller);
            default:
                break;
        }
        Matcher other = DELETE_OTHER.matcher(request.path);
        if (request.method.equals("DELETE") && other.matches()) {
            return pool.delete(caller, Integer.parseInt(other.group(2)), other.group(1).equals("match"));
        }
        Matcher room = CHAT_ROOM.matcher(request.path);
        if (room.matches() && Integer.parseInt(room.group(1)) == caller.seqId) {
            if (request.method.equals("GET") && room.group(2) == null) {
                return pool.rooms(caller);
            }
            if (request.method.equals("GET") && room.group(3) == null) {
                return pool.roomWith(caller, Integer.parseInt(room.group(2)));
            }
            if (request.method.equals("DELETE") && room.group(3) != null) {
                return pool.leaveRoom(caller, room.group(3));
            }
        }
        Matcher user = USER_PATH.matcher(request.path);
        if (user.matches()) {
            return userCall(request, caller, Integer.parseInt(user.group(1)), user.group(2) == null ? "" : user.group(2));
        }
        return Response.error(404, "-404", "no such endpoint: " + route);
    }

    /** A receipt of a store purchase: kept once the store confirms it (see Store.storeConfirmsReceipts). */
    private Response payment(Request request, Store.User caller) throws JSONException {
        if (!store.storeConfirmsReceipts) {
            return Response.error(402, "-402", "receipt not verified");
        }
        JSONObject receipt = new JSONObject(request.param("receipt"));
        store.payments.add(caller.seqId + " " + request.param("productid") + " " + receipt.getString("orderId"));
        return Response.ok(new JSONObject().put("productid", request.intParam("productid", 0))
                .put("orderId", receipt.getString("orderId")).put("result", "paid"));
    }

    /** A photo sent in a chat: kept under /img/chat/ and relayed to the room as a photo message. */
    private Response chatPhoto(Request request, Store.User caller) throws JSONException {
        Store.Room room = store.rooms.get(request.param("room"));
        byte[] image = request.files.get("image");
        if (room == null || (room.first != caller.seqId && room.second != caller.seqId)) {
            return Response.error(404, "-100", "no such room");
        }
        if (image == null) {
            return Response.error(400, "-1", "no image");
        }
        String path = "/img/chat/" + java.util.UUID.randomUUID() + ".png";
        store.images.put(path, image);
        return Response.ok(chat.post(room, caller.seqId, "https://www.server.example:11512" + path, ChatBroker.PHOTO));
    }

    /** The store products of one product code (nice, match or dating-pool tickets), in three sizes. */
    private Response products(Request request) throws JSONException {
        String code = request.param("productcode");
        String[] kinds = {"0010010000", "0010020000", "0010030000"};
        JSONArray products = new JSONArray();
        for (int kind = 0; kind < kinds.length; kind++) {
            if (kinds[kind].equals(code)) {
                for (int size : new int[] {1, 5, 10}) {
                    products.put(new JSONObject().put("productid", (kind + 1) * 100 + size).put("productcode", code)
                            .put("appstoreid", "ticket_" + (kind + 1) + "_" + size).put("count", size));
                }
            }
        }
        return Response.ok(new JSONObject().put("product", products));
    }

    private Response refresh(Request request) throws JSONException {
        if (!"refresh_token".equals(request.param("grant_type"))) {
            return Response.error(400, "-1", "unsupported grant_type");
        }
        Store.User user = store.userForRefreshToken(request.param("refresh_token"));
        if (user == null) {
            return Response.error(401, "-401", "invalid refresh token");
        }
        return tokens(user);
    }

    private Response login(Request request) throws JSONException {
        String type = request.param("channel_type");
        Store.User user = store.findAccount(type, request.param("channel_id"));
        if (user == null) {
            return Response.error(404, "-100", "no account for this channel");
        }
        if (EMAIL.equals(type) && !String.valueOf(user.channelToken).equals(request.param("channel_token"))) {
            return Response.error(400, "-125", "invalid id or password");
        }
        if (request.param("language") != null) {
            user.language = request.param("language");
        }
        return tokens(user);
    }

    /** A social account signs in with its provider id; the first sign-in registers it. */
    private Response socialLogin(Request request) throws JSONException {
        String id = request.param("userId");
        String token = request.param("token");
        if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
            return Response.error(400, "-125", "invalid id or token");
        }
        String type = request.param("loginType");
        Store.User user = store.findAccount(type, id);
        if (user == null) {
            user = store.createUser(type, id, token);
        }
        user.channelToken = token;
        return tokens(user);
    }

    private Response signUp(Request request) throws JSONException {
        String type = request.param("channel_type");
        String id = request.param("channel_id");
        if (id == null || id.isEmpty() || request.param("username") == null) {
            return Response.error(400, "-1", "missing sign-up fields");
        }
        if (store.findAccount(type, id) != null) {
            return Response.error(409, "-110", "account already exists");
        }
        Store.User user = store.createUser(type, id, request.param("channel_token"));
        updateProfile(user, request);
        user.searchPreference.put("gender", "M".equals(user.gender) ? "F" : "M");
        return tokens(user);
    }

    private Response findPassword(Request request) {
        String address = request.param("address") != null ? request.param("address") : request.param("email");
        if (store.findAccount(EMAIL, address) == null) {
            return Response.error(404, "-100", "no account for this address");
        }
        return Response.ok(null);
    }

    private Response tokens(Store.User user) throws JSONException {
        String[] tokens = store.issueTokens(user);
        return Response.ok(new JSONObject()
                .put("access_token", tokens[0])
                .put("refresh_token", tokens[1])
                .put("token_type", "bearer")
                .put("userseqid", user.seqId));
    }

    private Response userCall(Request request, Store.User caller, int seqId, String rest) throws JSONException {
        Store.User user = store.users.get(seqId);
        if (user == null || user.withdrawn) {
            return Response.error(404, "-100", "no such user");
        }
        boolean own = user == caller;
        String route = request.method + " " + rest;
        switch (route) {
            case "GET ":
                return Response.ok(profile(user).put("pairstatus", pairStatus(caller, user)));
            case "PUT ":
            case "PUT /addinfo":
                if (!own) {
                    return Response.error(403, "-403", "not your profile");
                }
                updateProfile(user, request);
                return Response.ok(profile(user));
            case "GET /search_preference":
                return Response.ok(new JSONObject(user.searchPreference));
            case "PUT /search_preference":
                for (String key : new String[]{"minage", "maxage", "gender", "distance", "matchrate"}) {
                    if (request.param(key) != null) {
                        user.searchPreference.put(key, request.param(key));
                    }
                }
                return Response.ok(new JSONObject(user.searchPreference));
            case "POST /img":
            case "PUT /img":
                return own ? pool.uploadPhoto(request, user) : Response.error(403, "-403", "not your profile");
            case "PUT /pushinfo":
                user.pushInfo.putAll(request.params);
                return Response.ok(null);
            case "PUT /settings/notification":
                user.push = "Y".equals(request.param("notification"));
                return Response.ok(null);
            case "PUT /settings/visibility":
                user.visible = "Y".equals(request.param("visibility"));
                return Response.ok(null);
            case "PUT /secession":
                if (!own) {
                    return Response.error(403, "-403", "not your account");
                }
                if (!String.valueOf(user.channelToken).equals(request.param("channel_token"))) {
                    return Response.error(400, "-125", "invalid password");
                }
                user.withdrawn = true;
                store.revokeTokens(user);
                return Response.ok(null);
            default:
                return Response.error(404, "-404", "no such endpoint: " + request.method + " " + request.path);
        }
    }

    private static void updateProfile(Store.User user, Request request) {
        if (request.param("username") != null) user.username = request.param("username");
        if (request.param("description") != null) user.description = request.param("description");
        if (request.param("job") != null) user.job = request.param("job");
        if (request.param("location") != null) user.location = request.param("location");
        if (request.param("gender") != null) user.gender = request.param("gender");
        if (request.param("birthday") != null) user.birthday = request.param("birthday");
        if (request.param("language") != null) user.language = request.param("language");
        if (request.param("latitude") != null) user.latitude = Double.parseDouble(request.param("latitude"));
        if (request.param("longitude") != null) user.longitude = Double.parseDouble(request.param("longitude"));
    }

    /** How the caller stands with the user: matched, nice sent, nice received, or none. */
    private String pairStatus(Store.User caller, Store.User user) {
        boolean sent = store.findNice(caller.seqId, user.seqId) != null;
        boolean received = store.findNice(user.seqId, caller.seqId) != null;
        return Pool.PAIR_STATUS[sent && received ? 2 : sent ? 1 : received ? 3 : 0];
    }

    static JSONObject profile(Store.User user) throws JSONException {
        JSONArray tags = new JSONArray();
        for (String tag : user.tags) {
            tags.put(new JSONObject().put("tag_name", tag));
        }
        return new JSONObject()
                .put("userseqid", user.seqId)
                .put("userid", user.channelId)
                .put("username", user.username)
                .put("description", user.description)
                .put("job", user.job)
                .put("location", user.location)
                .put("gender", user.gender)
                .put("birthday", user.birthday)
                .put("url", user.url)
                .put("datingurl", user.datingUrl)
                .put("profiletag", tags)
                .put("qanum", user.qaNum)
                .put("complete", user.complete ? "Y" : "N")
                .put("pushyn", user.push ? "Y" : "N")
                .put("visibility", user.visible ? "Y" : "N");
    }

    /** Notices newest first, after the given post id when one is given, request_cnt at most. */
    private Response notices(Request request) throws JSONException {
        int after = request.intParam("postid", 0);
        int count = request.intParam("request_cnt", 10);
        List<Store.Notice> notices = new ArrayList<>(store.notices);
        notices.sort(Comparator.comparingInt((Store.Notice notice) -> notice.postId).reversed());
        JSONArray board = new JSONArray();
        for (Store.Notice notice : notices) {
            if ((after == 0 || notice.postId < after) && board.length() < count) {
                board.put(new JSONObject().put("postid", notice.postId).put("boardtype", notice.boardType)
                        .put("title", notice.title).put("content", notice.content).put("regdate", notice.regDate));
            }
        }
        return Response.ok(new JSONObject().put("board", board));
    }
}
