/* Stand-in for Firebase Crashlytics' report JSON encoder, under the name the merged library code uses (not served here): writes a report's fields as a JSON object. */
package reportjson;

import org.json.JSONObject;

import reports.CrashReport;

public final class JsonEncoder {
    public static final JsonEncoder INSTANCE = new JsonEncoder();

    public String encode(CrashReport report) {
        return new JSONObject(report.fields).toString();
    }
}
