/* Stand-in for Firebase's platform-info component (merged into this app by its minifier; not served here): reads a library's version from the app context. */
package com.google.firebase.platforminfo;

public class LibraryVersionComponent {
    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
