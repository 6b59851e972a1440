/*
 * Stand-in for a Firebase Cloud Messaging message (see FirebaseMessaging.java): the data payload
 * it carries, as string pairs.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keeps every string extra; the real message leaves out reserved keys such as from.
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
