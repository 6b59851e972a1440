/* Stand-in for Firebase Crashlytics' report JSON transform (merged into this app by its minifier; not served here): one parser per report part, reading records and stack frames as maps of their fields (any JSON value into maps, lists and scalars), and a report written as a JSON object. */
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

public class CrashlyticsReportJsonTransform {
    public interface ObjectParser<T> {
        T parse(JsonReader jsonReader) throws IOException;
    }

    public String reportToJson(CrashlyticsReport report) {
        // Unlike the real transform, which writes reports with its generated JSON encoder, this
        // stub writes the report's field map through JSONObject.
        return new JSONObject(report.fields).toString();
    }

    public static Object parseEventFrame(JsonReader reader) throws IOException {
        // Returns the frame's fields as plain maps and values; the real transform builds a typed
        // stack frame object from them.
        return readValue(reader);
    }

    public static Object readAny(JsonReader reader) throws IOException {
        return readValue(reader);
    }

    /** Reports of the older format may be written leniently. */
    public static Object readAnyLegacy(JsonReader reader) throws IOException {
        reader.setLenient(true);
        return readValue(reader);
    }

    private static Object readValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT:
                Map<String, Object> object = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    object.put(reader.nextName(), readValue(reader));
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                List<Object> array = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.add(readValue(reader));
                }
                reader.endArray();
                return array;
            case NUMBER:
                return reader.nextLong();
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }
}
