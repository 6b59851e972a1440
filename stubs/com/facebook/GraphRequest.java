/*
 * Stand-in for the Facebook SDK (see AccessToken.java): a Graph API request. The callbacks the app
 * hands in are the real SDK's shapes.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response) throws JSONException;
    }
}
