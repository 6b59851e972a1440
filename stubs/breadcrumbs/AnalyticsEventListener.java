/* Stand-in for Firebase Crashlytics' breadcrumb handler, under the name the merged library code uses (not served here). */
package breadcrumbs;

public interface AnalyticsEventListener {
    void onBreadcrumb(String breadcrumb);
}
