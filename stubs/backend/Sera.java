/*
 * The backend stand-in's chat assistant "Sera" (see BackendServer.java): the personality test
 * (one question at a time, answers kept per user, a result computed from them), personal tags
 * chosen in three rounds, and photo recommendations of other users. The question and tag texts
 * are plain numbered placeholders; the real service's texts are its own content.
 */
package backend;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Sera {
    /** Questions in the test, as the app's sub_stype says. */
    static final int QUESTIONS = 180;
    /** The three tag rounds, by their tag_type codes. */
    static final String[] TAG_TYPES = {"1501010200", "1501010300", "1501010400"};

    private final Store store;
    private final Map<Integer, List<Integer>> answers = new LinkedHashMap<>();

    Sera(Store store) {
        this.store = store;
    }

    /** The current question; qcnt asks for that one again, dropping the answers from it on. */
    Response question(Request request, Store.User caller) throws JSONException {
        List<Integer> given = answers.computeIfAbsent(caller.seqId, id -> new ArrayList<>());
        String again = request.param("qcnt");
        if (again != null && !again.isEmpty()) {
            int number = Math.max(1, Integer.parseInt(again));
            while (given.size() >= number) {
                given.remove(given.size() - 1);
            }
        }
        int number = Math.min(given.size() + 1, QUESTIONS);
        return Response.ok(new JSONObject().put("qCnt", number).put("qMent", "Statement " + number));
    }

    /** Answers the current question with 1 (agree strongly) to 4 (disagree strongly). */
    Response answer(Request request, Store.User caller) {
        int value = Integer.parseInt(request.param("answer"));
        if (value < 1 || value > 4) {
            return Response.error(400, "-400", "answer must be 1 to 4");
        }
        List<Integer> given = answers.computeIfAbsent(caller.seqId, id -> new ArrayList<>());
        if (given.size() < QUESTIONS) {
            given.add(value);
        }
        caller.qaNum = given.size();
        caller.complete = given.size() == QUESTIONS;
        return Response.ok(null);
    }

    /** Lines describing the answers so far: how many, and how many agreed. */
    Response result(Store.User caller) throws JSONException {
        List<Integer> given = answers.getOrDefault(caller.seqId, new ArrayList<>());
        int agreed = 0;
        for (int value : given) {
            if (value <= 2) {
                agreed++;
            }
        }
        JSONArray lines = new JSONArray()
                .put("You answered " + given.size() + " of " + QUESTIONS + " statements.")
                .put("You agreed with " + agreed + " and disagreed with " + (given.size() - agreed) + ".");
        return Response.ok(new JSONObject().put("result", lines));
    }

    /** Up to three other visible users with a profile photo. */
    Response recommendations(Store.User caller) throws JSONException {
        JSONArray recommend = new JSONArray();
        for (Store.User user : store.users.values()) {
            if (user != caller && user.visible && !user.withdrawn && !user.url.isEmpty() && recommend.length() < 3) {
                recommend.put(new JSONObject().put("url", user.url).put("userseqid", user.seqId));
            }
        }
        return Response.ok(new JSONObject().put("recommend", recommend));
    }

    /** The four tags of a round to choose from. */
    Response tags(Request request) throws JSONException {
        String type = request.param("tag_type");
        int round = roundOf(type);
        if (round < 0) {
            return Response.error(400, "-400", "unknown tag_type");
        }
        JSONArray tags = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            tags.put(new JSONObject().put("tag_type", type).put("tag_code", type + i).put("tag_name", "Tag " + (round + 1) + "-" + i));
        }
        return Response.ok(new JSONObject().put("contents", "Round " + (round + 1) + ": pick the tag that fits you.").put("seratag", tags));
    }

    /** Keeps the chosen tag; after the last round the chosen tags come back as follow-up lines. */
    Response chooseTag(Request request, Store.User caller) throws JSONException {
        int round = roundOf(request.param("tag_type"));
        String value = request.param("tag_value");
        if (round < 0 || value == null) {
            return Response.error(400, "-400", "tag_type and tag_value are required");
        }
        if (round == 0) {
            caller.tags.clear();
        }
        // The tag is kept by its name, as the profile shows it; codes are the round's type and a number.
        caller.tags.add(value.startsWith(TAG_TYPES[round]) ? "Tag " + (round + 1) + "-" + value.substring(TAG_TYPES[round].length()) : value);
        JSONArray follow = new JSONArray();
        for (String tag : caller.tags) {
            follow.put(new JSONObject().put("contents", "Your tag: " + tag));
        }
        return Response.ok(new JSONObject().put("contents", "Noted: " + value)
                .put("followmsg", new JSONObject().put("item", follow)));
    }

    private static int roundOf(String type) {
        for (int i = 0; i < TAG_TYPES.length; i++) {
            if (TAG_TYPES[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }
}
