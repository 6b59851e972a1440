/* Stand-in for Firebase Crashlytics' report binary-image model, under the name the merged library code uses (not served here). */
package reportmodel;

public final class BinaryImage {
    public final long baseAddress;
    public final long size;
    public final String name;
    public final String uuid;

    public BinaryImage(long baseAddress, long size, String name, String uuid) {
        this.baseAddress = baseAddress;
        this.size = size;
        this.name = name;
        this.uuid = uuid;
    }

    public static final class Builder {
        public long baseAddress;
        public long size;
        public String name;
        public String uuid;

        public BinaryImage build() {
            if (name == null) {
                throw new IllegalStateException("Missing required properties: name");
            }
            return new BinaryImage(baseAddress, size, name, uuid);
        }
    }
}
