/* Stand-in for Firebase Crashlytics' report model, under the name the merged library code uses (not served here): a report's fields by name. */
package reports;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashReport {
    public final Map<String, Object> fields = new LinkedHashMap<>();
}
