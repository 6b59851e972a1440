/* Stand-in for Firebase Cloud Messaging (merged into this app by its minifier; not served here): the token requests in flight, by sender. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class RequestDeduplicator {
    public final Map<String, Task<String>> getTokenRequests = new HashMap<>();
}
