/* Stand-in for the Facebook SDK (see AccessToken.java): the instrument reports kept as JSON files in the cache's "instrument" folder. */
package com.facebook.internal.instrument;

import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class InstrumentUtility {
    private InstrumentUtility() {
    }

    private static File reportFile(String filename) {
        return new File(new File(FacebookSdk.getApplicationContext().getCacheDir(), "instrument"), filename);
    }

    /** The report's JSON, or null when it can't be read; an unreadable file is deleted when asked. */
    public static JSONObject readFile(String filename, boolean deleteOnException) {
        File file = reportFile(filename);
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            if (deleteOnException) {
                deleteFile(filename);
            }
            return null;
        }
    }

    public static boolean deleteFile(String filename) {
        return reportFile(filename).delete();
    }
}
