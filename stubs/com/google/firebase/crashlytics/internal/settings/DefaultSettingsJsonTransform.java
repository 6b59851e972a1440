/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): the default settings, for a version no transform knows. */
package com.google.firebase.crashlytics.internal.settings;

import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider;

import org.json.JSONObject;

public class DefaultSettingsJsonTransform implements SettingsJsonTransform {
    @Override
    public Settings buildFromJson(CurrentTimeProvider currentTimeProvider, JSONObject json) {
        return new Settings(currentTimeProvider.getCurrentTimeMillis() + DEFAULT_CACHE_DURATION_SECONDS * 1000L,
                json.optInt("settings_version", 0), DEFAULT_CACHE_DURATION_SECONDS, true, false);
    }
}
