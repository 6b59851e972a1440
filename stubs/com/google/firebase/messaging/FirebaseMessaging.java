/*
 * Stand-in for Firebase Cloud Messaging's client (a push service that can't be reached here):
 * it hands out this installation's registration token, made once when first asked for. Messages
 * and new tokens reach the app's FirebaseMessagingService when a test or the example delivers
 * them.
 */
package com.google.firebase.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /** The app context the service keeps; this stand-in is not given one. */
    public Context context;
    private String token;
    private final boolean autoInitEnabled = true;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // A random value made on the device, unlike the real client, which fetches the token
            // from the messaging backend.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }
}
