/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): a source of breadcrumbs. */
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler handler);
}
