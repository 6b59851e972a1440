/* Stand-in for Firebase Crashlytics' report file model, under the name the merged library code uses (not served here). */
package reportmodel;

public final class ReportFile {
    public final String filename;
    public final byte[] contents;

    public ReportFile(String filename, byte[] contents) {
        this.filename = filename;
        this.contents = contents;
    }

    public static final class Builder {
        private String filename;
        private byte[] contents;

        public Builder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder setContents(byte[] contents) {
            this.contents = contents;
            return this;
        }

        public ReportFile build() {
            if (filename == null || contents == null) {
                throw new IllegalStateException("Missing required properties: filename, contents");
            }
            return new ReportFile(filename, contents);
        }
    }
}
