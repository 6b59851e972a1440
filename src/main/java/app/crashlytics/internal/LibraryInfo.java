/*
 * Subclasses supply the name and version that the user agent pairs together.
 */
package app.crashlytics.internal;

/** A library's name and version, as the user agent lists them. */
public abstract class LibraryInfo {
    public abstract String getLibraryName();

    public abstract String getVersion();
}
