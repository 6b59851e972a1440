/* Stand-in for Firebase Crashlytics' report JSON reader (merged into this app by its minifier; not served here): one parser per report part. */
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;

import java.io.IOException;

public class CrashlyticsReportJsonTransform {
    public interface ObjectParser<T> {
        T parse(JsonReader jsonReader) throws IOException;
    }
}
