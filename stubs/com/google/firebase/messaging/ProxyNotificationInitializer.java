/*
 * Stand-in for Firebase Cloud Messaging's proxy-notification setup (a push service that can't
 * be reached here): it only records that the setup ran.
 */
package com.google.firebase.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ProxyNotificationInitializer {
    private ProxyNotificationInitializer() {
    }

    public static Task<Void> initialize(Context context, boolean delegationEnabled) {
        context.getSharedPreferences("com.google.firebase.messaging", 0).edit()
                .putBoolean("proxy_notification_initialized", true).apply();
        return Tasks.forResult(null);
    }
}
