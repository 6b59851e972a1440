/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): reads settings of one version from their JSON. */
package com.google.firebase.crashlytics.internal.settings;

import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsJsonTransform {
    int DEFAULT_CACHE_DURATION_SECONDS = 3600;

    Settings buildFromJson(CurrentTimeProvider currentTimeProvider, JSONObject json) throws JSONException;
}
