/*
 * Stand-in for Firebase Cloud Messaging's broadcast processor (see FirebaseMessaging.java): it
 * hands a message intent to the app's messaging service.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FcmBroadcastProcessor {
    /** -1 when the service was started, 404 when the app declares none. */
    public static Task<Integer> bindToMessagingService(Context context, Intent intent) {
        Intent service = new Intent(intent).setPackage(context.getPackageName())
                .setAction("com.google.firebase.MESSAGING_EVENT");
        return Tasks.forResult(context.startService(service) != null ? -1 : 404);
    }
}
