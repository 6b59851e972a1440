/* Stand-in for datatransport CCT's response reader, under the name the merged library code uses (not served here): reads "nextRequestWaitMillis" (0 when absent). */
package cct;

import java.io.BufferedReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
    private JsonParser() {
    }

    public static Object parse(BufferedReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            text.append(line);
        }
        try {
            return new ParsedResponse(text.length() == 0 ? 0L : new JSONObject(text.toString()).optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
