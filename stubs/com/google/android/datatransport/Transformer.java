/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): turns an event into its payload. */
package com.google.android.datatransport;

public interface Transformer<T, U> {
    U apply(T input);
}
