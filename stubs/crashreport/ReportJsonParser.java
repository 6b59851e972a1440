/* Stand-in for Firebase Crashlytics' report JSON reader, under the name the merged library code uses (not served here): reads a report's records and stack frames as maps of their fields. */
package crashreport;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportJsonParser {
    private ReportJsonParser() {
    }

    public static Object parseRecord(JsonReader reader) throws IOException {
        return readValue(reader);
    }

    public static Object parseFrame(JsonReader reader) throws IOException {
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
