/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): a crash report file and the session it belongs to. */
package com.google.firebase.crashlytics.internal.common;

import java.io.File;

public final class CrashlyticsReportWithSessionId {
    private final String sessionId;
    private final File reportFile;

    /**
     * Holds no report; Crashlytics' version also carries the parsed CrashlyticsReport.
     */
    public CrashlyticsReportWithSessionId(String sessionId, File reportFile) {
        this.sessionId = sessionId;
        this.reportFile = reportFile;
    }

    public String getSessionId() {
        return sessionId;
    }

    public File getReportFile() {
        return reportFile;
    }
}
