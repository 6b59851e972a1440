/* Stand-in for Firebase Crashlytics' report model, under the name the merged library code uses (not served here): the charset its texts are kept in. */
package reportmodel;

import java.nio.charset.Charset;

public final class CrashReport {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private CrashReport() {
    }
}
