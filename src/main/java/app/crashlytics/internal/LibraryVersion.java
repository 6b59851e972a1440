/*
 * Holds an immutable name and version pair that the component setup publishes as a LibraryInfo and
 * that UserAgentProvider formats into its user-agent text.
 */
package app.crashlytics.internal;

import java.util.Objects;

import util.ContentTypeHelper;

public final class LibraryVersion extends LibraryInfo {
    public final String libraryName;
    public final String version;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        return ContentTypeHelper.concat(builder, this.version, "}");
    }

    public LibraryVersion(String libraryName, String version) {
        // Null name or version is rejected here, so equals, hashCode and formatting never see null
        // fields.
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    public final String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public final String getVersion() {
        return this.version;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Equality is by value against any LibraryInfo, not only this class, comparing name and
        // version through the getters.
        if (!(other instanceof LibraryInfo)) {
            return false;
        }
        LibraryInfo that = (LibraryInfo) other;
        if (this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion())) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes both string hashes with the odd multiplier 1000003 in wrapping int arithmetic, so
        // equal names and versions always give equal hashes, as equals requires.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }
}
