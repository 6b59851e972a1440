/* Stand-in for Google Analytics' measurement internals (see GservicesFlag.java): reads a value from Google services' settings provider. */
package com.google.android.gms.measurement.internal;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class Gservices {
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");

    private Gservices() {
    }

    /** The value stored under the key, or null when there is none or no provider answers. */
    public static String getString(ContentResolver resolver, String key) {
        try (Cursor cursor = resolver.query(CONTENT_URI, null, null, new String[] {key}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(1) : null;
        }
    }
}
