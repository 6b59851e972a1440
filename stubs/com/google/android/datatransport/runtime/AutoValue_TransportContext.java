/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the generated TransportContext. */
package com.google.android.datatransport.runtime;

import com.google.android.datatransport.Priority;

public final class AutoValue_TransportContext extends TransportContext {
    private final String backendName;
    private final byte[] extras;
    private final Priority priority;

    public AutoValue_TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public byte[] getExtras() {
        return extras;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public static final class Builder extends TransportContext.Builder {
        public String backendName;
        public byte[] extras;
        public Priority priority;

        @Override
        public Builder setBackendName(String name) {
            if (name == null) {
                throw new NullPointerException("Null backendName");
            }
            this.backendName = name;
            return this;
        }

        @Override
        public Builder setPriority(Priority priority) {
            // No null check; AutoValue's builder throws NullPointerException on a null priority,
            // so here it fails only in build().
            this.priority = priority;
            return this;
        }

        @Override
        public TransportContext build() {
            if (backendName == null || priority == null) {
                throw new IllegalStateException("Missing required properties: backendName, priority");
            }
            return new AutoValue_TransportContext(backendName, extras, priority);
        }
    }
}
