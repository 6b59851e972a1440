/* Stand-in for Google datatransport CCT's LogResponse (merged into this app by its minifier; not served here): when the backend wants the next request, read from its "nextRequestWaitMillis" (0 when absent). */
package com.google.android.datatransport.cct.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogResponse {
    private final long nextRequestWaitMillis;

    private LogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }

    public static LogResponse fromJson(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        StringBuilder text = new StringBuilder();
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            text.append(line);
        }
        try {
            // Empty text or no field gives 0; the library throws IOException when the field is
            // missing.
            return new LogResponse(text.length() == 0 ? 0L : new JSONObject(text.toString()).optLong("nextRequestWaitMillis", 0L));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
