/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): the source used while analytics is absent; it keeps no handler. */
package com.google.firebase.crashlytics.internal.breadcrumbs;

public class DisabledBreadcrumbSource implements BreadcrumbSource {
    /**
     * Drops the handler silently; Crashlytics' version also logs a debug message.
     */
    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
    }
}
