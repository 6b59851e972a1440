/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): a source of time in milliseconds. */
package com.google.android.datatransport.runtime.time;

public interface Clock {
    long getTime();
}
