/*
 * Subclasses supply the three values a crash report reads about the OS.
 */
package app.device;

/** The device's OS as a crash report describes it: release, code name and whether it is rooted. */
public abstract class OsInfo {
    public abstract String osRelease();

    public abstract String osCodeName();

    public abstract boolean isRooted();
}
