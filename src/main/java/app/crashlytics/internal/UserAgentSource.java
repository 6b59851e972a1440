/*
 * A one-method source that callers ask for the full user-agent string.
 */
package app.crashlytics.internal;

/** Gives the user-agent string that lists the app's libraries. */
public interface UserAgentSource {
    String getUserAgent();
}
