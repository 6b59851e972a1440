/*
 * Stand-in for the Facebook SDK (see AccessToken.java): a Graph API request. The "me" node
 * answers with the handed-over profile of the token's account: id, name and e-mail as asked in
 * the "fields" parameter.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response) throws JSONException;
    }

    /**
     * httpMethod is ignored in this stub and nothing goes over the network, where the SDK sends
     * the request with that method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, Object httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, null, response -> {
            try {
                callback.onCompleted(response.getJSONObject(), response);
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        // The answer is built from the current Profile at the moment of the call. A path other
        // than "me", a missing token or a profile of another account gives a null object with
        // getError() still null, where the SDK reports a FacebookRequestError.
        GraphResponse response = new GraphResponse(me());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private JSONObject me() {
        Profile profile = Profile.getCurrentProfile();
        if (!"me".equals(graphPath) || accessToken == null || profile == null
                || !profile.getId().equals(accessToken.getUserId())) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            me.put("id", profile.getId());
            if (fields.contains("name")) {
                me.put("name", profile.getName());
            }
            if (fields.contains("email") && profile.getEmail() != null) {
                me.put("email", profile.getEmail());
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
