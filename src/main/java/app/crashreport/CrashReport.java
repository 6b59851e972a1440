/*
 * Loads one crash report's timestamp and error message from a JSON file found by name, and writes
 * them back out as a JSON string.
 */
package app.crashreport;

import com.facebook.internal.instrument.InstrumentUtility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReport {

    public String fileName;
    public Long timestamp;
    public String errorMessage;

    /**
     * Only the file name, not its path, is kept and read. When that gives null,
     * timestamp and errorMessage stay null.
     */
    public CrashReport(File reports) {
        this.fileName = reports.getName();
        final JSONObject jsonObject = InstrumentUtility.readFile(fileName, true);
        if (jsonObject != null) {
            // When the file is read, a missing timestamp key gives 0 rather than null, and a
            // missing error_message gives null.
            this.timestamp = jsonObject.optLong("timestamp", 0);
            this.errorMessage = jsonObject.optString("error_message", null);
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            if(timestamp != null) {
                jsonObject.put("timestamp", timestamp);
            }
            // org.json removes a key put with a null value, so a report with neither field prints
            // as {}.
            jsonObject.put("error_message", errorMessage);
        } catch (JSONException e) {
            // If the JSON cannot be built, toString returns null instead of a string.
            jsonObject = null;
        }

        return jsonObject == null ? null : jsonObject.toString();
    }
}
