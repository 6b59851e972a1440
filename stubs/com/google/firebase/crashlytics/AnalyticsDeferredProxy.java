/* Stand-in for Firebase Crashlytics (merged into this app by its minifier; not served here): holds the breadcrumb source, the handlers registered before analytics arrived, and the event logger once it has. */
package com.google.firebase.crashlytics;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;

public class AnalyticsDeferredProxy {
    public volatile BreadcrumbSource breadcrumbSource = new DisabledBreadcrumbSource();
    public final List<BreadcrumbHandler> breadcrumbHandlerList = new ArrayList<>();
    /**
     * Starts null here; Crashlytics starts with a logger that drops events until analytics
     * arrives.
     */
    public AnalyticsEventLogger analyticsEventLogger;
}
