/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): notes that a notification was opened. */
package com.google.firebase.messaging;

import android.content.Intent;
import android.util.Log;

public final class FcmLifecycleCallbacks {
    public void logNotificationOpen(Intent intent) {
        Log.d("FirebaseMessaging", "Notification opened: " + intent.getExtras());
    }
}
