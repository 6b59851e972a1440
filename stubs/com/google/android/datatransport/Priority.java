/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): how urgently an event is sent. */
package com.google.android.datatransport;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
