/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): version 3 settings, with their cache time and report features. */
package com.google.firebase.crashlytics.internal.settings;

import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsV3JsonTransform implements SettingsJsonTransform {
    @Override
    public Settings buildFromJson(CurrentTimeProvider currentTimeProvider, JSONObject json) throws JSONException {
        int cacheDuration = json.optInt("cache_duration", DEFAULT_CACHE_DURATION_SECONDS);
        JSONObject features = json.optJSONObject("features");
        boolean collectReports = features == null || features.optBoolean("collect_reports", true);
        boolean collectAnrs = features != null && features.optBoolean("collect_anrs", false);
        long expiresAtMillis = json.has("expires_at") ? json.getLong("expires_at")
                : currentTimeProvider.getCurrentTimeMillis() + cacheDuration * 1000L;
        return new Settings(expiresAtMillis, json.getInt("settings_version"), cacheDuration, collectReports, collectAnrs);
    }
}
