/* Stand-in for Firebase Crashlytics' JSON transform, under the name the merged library code uses (not served here): reads any JSON value into maps, lists and scalars. */
package json;

import android.util.JsonReader;

import java.io.IOException;

import crashreport.ReportJsonParser;

public final class JsonAdapters {
    private JsonAdapters() {
    }

    /** Reads one value from a report. */
    public interface Parser {
        Object readJson(JsonReader reader) throws IOException;
    }

    public static Object readAny(JsonReader reader) throws IOException {
        return ReportJsonParser.parseRecord(reader);
    }

    /** Reports of the older format may be written leniently. */
    public static Object readAnyLegacy(JsonReader reader) throws IOException {
        reader.setLenient(true);
        return ReportJsonParser.parseRecord(reader);
    }
}
