/*
 * The backend stand-in's dating pool, lists, badges, reports, photos and chat rooms (see
 * BackendServer.java), computed from the Store.
 */
package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Pool {
    /** Pair statuses as position + 1: none, nice sent, matched, nice received. */
    static final String[] PAIR_STATUS = {"0001080101", "0001080102", "0001080103", "0001080104"};

    private final Store store;
    private final ChatBroker chat;

    Pool(Store store, ChatBroker chat) {
        this.store = store;
        this.chat = chat;
    }

    /** Candidates for the caller: visible, not yet niced or passed, fitting the search preference. */
    Response candidates(Request request, Store.User caller) throws JSONException {
        int count = request.intParam("request_cnt", 10);
        Set<Integer> seen = new HashSet<>(store.passes.getOrDefault(caller.seqId, new HashSet<>()));
        for (Store.Nice nice : store.nices) {
            if (nice.from == caller.seqId) {
                seen.add(nice.to);
            }
        }
        // Profiles the app still holds (not_included, a list of ids) are not sent again.
        String held = request.param("not_included");
        if (held != null) {
            java.util.regex.Matcher ids = java.util.regex.Pattern.compile("\\d+").matcher(held);
            while (ids.find()) {
                seen.add(Integer.parseInt(ids.group()));
            }
        }
        String gender = caller.searchPreference.get("gender");
        int minAge = Integer.parseInt(caller.searchPreference.get("minage"));
        int maxAge = Integer.parseInt(caller.searchPreference.get("maxage"));
        JSONArray pool = new JSONArray();
        for (Store.User user : store.users.values()) {
            int age = age(user.birthday);
            boolean fits = user != caller && !user.withdrawn && user.visible && !seen.contains(user.seqId)
                    && ("M".equals(gender) || "F".equals(gender) ? gender.equals(user.gender) : true)
                    && (age < 0 || (age >= minAge && age <= maxAge));
            if (fits && pool.length() < count) {
                pool.put(card(user, caller));
            }
        }
        return Response.ok(new JSONObject().put("dravitia", pool));
    }

    private JSONObject card(Store.User user, Store.User caller) throws JSONException {
        JSONArray tags = new JSONArray();
        for (String tag : user.tags) {
            tags.put(new JSONObject().put("tag_name", tag));
        }
        return new JSONObject()
                .put("userseqid", user.seqId)
                .put("username", user.username)
                .put("age", Math.max(age(user.birthday), 0))
                .put("job", user.job)
                .put("location", user.location)
                .put("match", matchRate(user, caller) + "%")
                .put("url", user.datingUrl)
                .put("profileurl", user.url)
                .put("profiletag", tags)
                .put("today", "N");
    }

    /** The share of the caller's tags the user also has, 50% with no tags to compare. */
    static int matchRate(Store.User user, Store.User caller) {
        if (caller.tags.isEmpty()) {
            return 50;
        }
        int shared = 0;
        for (String tag : caller.tags) {
            if (user.tags.contains(tag)) {
                shared++;
            }
        }
        return shared * 100 / caller.tags.size();
    }

    static int age(String birthday) {
        if (birthday == null || birthday.length() < 8) {
            return -1;
        }
        Calendar today = Calendar.getInstance();
        int year = Integer.parseInt(birthday.substring(0, 4));
        int monthDay = Integer.parseInt(birthday.substring(4, 8));
        int age = today.get(Calendar.YEAR) - year;
        if ((today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }

    Response nice(Request request, Store.User caller) throws JSONException {
        Store.User other = store.users.get(request.intParam("opseqid", -1));
        if (other == null || other == caller) {
            return Response.error(404, "-100", "no such user");
        }
        synchronized (store) {
            if (store.findNice(caller.seqId, other.seqId) == null) {
                store.nices.add(new Store.Nice(caller.seqId, other.seqId));
            }
        }
        boolean matched = store.matched(caller.seqId, other.seqId);
        if (matched) {
            store.openRoom(caller.seqId, other.seqId);
        }
        return Response.ok(new JSONObject().put("name", other.username).put("status", PAIR_STATUS[matched ? 2 : 1]));
    }

    Response pass(Request request, Store.User caller) {
        store.passes.computeIfAbsent(caller.seqId, id -> new HashSet<>()).add(request.intParam("opseqid", -1));
        return Response.ok(null);
    }

    /** Matches, or the users who sent the caller a nice, newest first. */
    Response list(Request request, Store.User caller, boolean matches) throws JSONException {
        int count = request.intParam("request_cnt", 10);
        JSONArray list = new JSONArray();
        List<Store.Nice> received = new ArrayList<>();
        for (Store.Nice nice : store.nices) {
            if (nice.to == caller.seqId && matches == store.matched(caller.seqId, nice.from)) {
                received.add(0, nice);
            }
        }
        for (Store.Nice nice : received) {
            Store.User user = store.users.get(nice.from);
            if (user != null && !user.withdrawn && list.length() < count) {
                list.put(new JSONObject().put("userseqid", user.seqId).put("username", user.username).put("url", user.url)
                        .put("matchrate", matchRate(user, caller)).put("newflag", nice.seen ? "N" : "Y"));
                nice.seen = true;
            }
        }
        return Response.ok(new JSONObject().put(matches ? "match" : "nice", list));
    }

    /** Deleting a match withdraws the caller's nice; deleting a like drops the other's nice. */
    Response delete(Store.User caller, int other, boolean match) {
        if (match) {
            store.nices.removeIf(nice -> nice.from == caller.seqId && nice.to == other);
            Store.Room room = store.roomBetween(caller.seqId, other);
            if (room != null) {
                store.rooms.remove(room.id);
            }
        } else {
            store.nices.removeIf(nice -> nice.from == other && nice.to == caller.seqId);
        }
        return Response.ok(null);
    }

    Response report(Request request, Store.User caller) {
        store.reports.add(caller.seqId + " reported " + request.param("opseqid") + " type " + request.param("rtype")
                + (request.param("etc") != null ? ": " + request.param("etc") : ""));
        return Response.ok(null);
    }

    Response badge(Store.User caller) throws JSONException {
        int chats = 0;
        for (Store.Room room : store.rooms.values()) {
            chats += room.unread.getOrDefault(caller.seqId, 0);
        }
        int matches = 0;
        int likes = 0;
        for (Store.Nice nice : store.nices) {
            if (nice.to == caller.seqId && !nice.seen) {
                if (store.matched(caller.seqId, nice.from)) {
                    matches++;
                } else {
                    likes++;
                }
            }
        }
        return Response.ok(new JSONObject().put("chatbadgecnt", chats).put("matchbadgecnt", matches).put("nicebadgecnt", likes));
    }

    /** A profile ("0001070201") or dating-pool ("0001070202") photo, served back under /img/. */
    Response uploadPhoto(Request request, Store.User user) throws JSONException {
        byte[] image = request.files.isEmpty() ? null : request.files.values().iterator().next();
        if (image == null) {
            return Response.error(400, "-1", "no image");
        }
        boolean dating = "0001070202".equals(request.param("img_type"));
        return Response.ok(new JSONObject().put("url", store.putPicture(user, dating, image)));
    }

    /** The caller's rooms with the partner, the last message and the unread counts. */
    Response rooms(Store.User caller) throws JSONException {
        JSONArray list = new JSONArray();
        for (Store.Room room : store.rooms.values()) {
            if (room.first != caller.seqId && room.second != caller.seqId) {
                continue;
            }
            Store.User partner = store.users.get(room.partnerOf(caller.seqId));
            list.put(new JSONObject()
                    .put("room", room.id)
                    .put("user", member(caller, room))
                    .put("receiver", member(partner, room))
                    .put("lastMsg", room.lastMsg)
                    .put("lastMsgType", room.lastMsgType)
                    .put("lastMsgTime", room.lastMsgTime)
                    .put("profileImage", partner.url));
        }
        return new Response(200, list.toString());
    }

    private static JSONObject member(Store.User user, Store.Room room) throws JSONException {
        return new JSONObject().put("userseqid", user.seqId).put("name", user.username)
                .put("unread_cnt", room.unread.getOrDefault(user.seqId, 0));
    }

    Response roomWith(Store.User caller, int other) throws JSONException {
        if (!store.matched(caller.seqId, other)) {
            return Response.error(403, "-403", "not matched");
        }
        return Response.ok(new JSONObject().put("_id", store.openRoom(caller.seqId, other).id));
    }

    Response leaveRoom(Store.User caller, String roomId) {
        Store.Room room = store.rooms.get(roomId);
        if (room == null || (room.first != caller.seqId && room.second != caller.seqId)) {
            return Response.error(404, "-100", "no such room");
        }
        store.rooms.remove(roomId);
        try {
            chat.left(room, caller.seqId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Response.ok(null);
    }
}
