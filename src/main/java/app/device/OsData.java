/*
 * Immutable value holding the OS release string, the OS codename and a rooted flag. The public
 * constructor reads release and codename from Build.VERSION of the running device and takes the
 * flag from the caller, while the private one rejects null strings. equals and hashCode use all
 * three values, and equals accepts any OsInfo, comparing through its accessors.
 */
package app.device;

import android.os.Build;

public final class OsData extends OsInfo {

    public final String osRelease;
    public final String osCodeName;
    public final boolean isRooted;

    @Override
    public final String toString() {
        return "OsData{osRelease=" + osRelease + ", osCodeName=" + osCodeName + ", isRooted=" + isRooted + "}";
    }

    public OsData(boolean isRooted) {
        this(Build.VERSION.RELEASE, Build.VERSION.CODENAME, isRooted);
    }

    private OsData(String releaseVersion, String codeName, boolean isRooted) {
        // These null checks keep both string fields non-null, which equals and hashCode rely on
        // when they call methods on them.
        if (releaseVersion == null) {
            throw new NullPointerException("Null osRelease");
        }

        this.osRelease = releaseVersion;
        if (codeName == null) {
            throw new NullPointerException("Null osCodeName");
        }

        this.osCodeName = codeName;
        this.isRooted = isRooted;
    }

    @Override
    public final boolean isRooted() {
        return this.isRooted;
    }

    @Override
    public final String osCodeName() {
        return this.osCodeName;
    }

    @Override
    public final String osRelease() {
        return this.osRelease;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else {
            if (object instanceof OsInfo) {
                OsInfo that = (OsInfo) object;
                return this.osRelease.equals(that.osRelease()) && this.osCodeName.equals(that.osCodeName()) && this.isRooted == that.isRooted();
            }
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and XORing its hash, and int overflow
        // simply wraps. The flag uses 1231 for true and 1237 for false, as Boolean.hashCode does.
        int h = 1;
        h *= 1000003;
        h ^= osRelease.hashCode();
        h *= 1000003;
        h ^= osCodeName.hashCode();
        h *= 1000003;
        h ^= (isRooted ? 1231 : 1237);
        return h;
    }

}
