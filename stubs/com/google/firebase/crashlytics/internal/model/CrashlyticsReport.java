/* Stand-in for Firebase Crashlytics' report model (merged into this app by its minifier; not served here): a report's fields by name, the charset its texts are kept in, and the parts read back from report files (a thread of an event, a binary image, a file). */
package com.google.firebase.crashlytics.internal.model;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsReport {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * A plain map of fields by name; Crashlytics' report is an immutable value class with typed
     * getters.
     */
    public final Map<String, Object> fields = new LinkedHashMap<>();

    public static final class Session {
        public static final class Event {
            public static final class Application {
                public static final class Execution {
                    public static final class Thread {
                        public final String name;
                        public final int importance;
                        public final List<Object> frames;

                        Thread(String name, int importance, List<Object> frames) {
                            this.name = name;
                            this.importance = importance;
                            this.frames = frames;
                        }

                        public static final class Builder {
                            public String name;
                            /**
                             * An unset importance stays 0 and passes build here; Crashlytics'
                             * builder treats importance as required and fails build without it.
                             */
                            public int importance;
                            public List<Object> frames;

                            public Thread build() {
                                if (name == null || frames == null) {
                                    throw new IllegalStateException("Missing required properties: name, frames");
                                }
                                return new Thread(name, importance, frames);
                            }
                        }
                    }

                    public static final class BinaryImage {
                        public final long baseAddress;
                        public final long size;
                        public final String name;
                        public final String uuid;

                        BinaryImage(long baseAddress, long size, String name, String uuid) {
                            this.baseAddress = baseAddress;
                            this.size = size;
                            this.name = name;
                            this.uuid = uuid;
                        }

                        public static final class Builder {
                            /**
                             * An unset base address or size stays 0 and passes build here;
                             * Crashlytics requires both before build succeeds.
                             */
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
                }
            }
        }
    }

    public static final class FilesPayload {
        public static final class File {
            public final String filename;
            public final byte[] contents;

            File(String filename, byte[] contents) {
                this.filename = filename;
                this.contents = contents;
            }

            public static final class Builder {
                private String filename;
                private byte[] contents;

                /**
                 * Null is accepted here until build; Crashlytics' setters throw
                 * NullPointerException for a null filename or contents.
                 */
                public Builder setFilename(String filename) {
                    this.filename = filename;
                    return this;
                }

                public Builder setContents(byte[] contents) {
                    this.contents = contents;
                    return this;
                }

                public File build() {
                    if (filename == null || contents == null) {
                        throw new IllegalStateException("Missing required properties: filename, contents");
                    }
                    return new File(filename, contents);
                }
            }
        }
    }
}
