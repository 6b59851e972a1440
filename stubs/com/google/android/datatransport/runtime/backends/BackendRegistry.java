/* Stand-in for Google datatransport's BackendRegistry (merged into this app by its minifier; not served here): the uploader is handed one, and no backend is asked for here. */
package com.google.android.datatransport.runtime.backends;

/**
 * Lacks the library's get(backendName).
 */
public interface BackendRegistry {
}
