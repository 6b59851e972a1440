/* Stand-in for Realm's logger (part of the in-memory Realm replacement under stubs/io/realm). */
package io.realm.log;

import android.util.Log;

public final class RealmLog {
    private RealmLog() {
    }

    public static void warn(String message, Object... args) {
        Log.w("REALM", String.format(message, args));
    }
}
