/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): receives breadcrumbs. */
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}
