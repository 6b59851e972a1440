/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): the backend and priority that a batch of events is sent with. */
package com.google.android.datatransport.runtime;

import java.util.Arrays;
import java.util.Objects;

import com.google.android.datatransport.Priority;

public abstract class TransportContext {
    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract Priority getPriority();

    public static Builder builder() {
        return new AutoValue_TransportContext.Builder().setPriority(Priority.DEFAULT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TransportContext && ((TransportContext) other).getBackendName().equals(getBackendName())
                && Arrays.equals(((TransportContext) other).getExtras(), getExtras())
                && ((TransportContext) other).getPriority() == getPriority();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBackendName(), Arrays.hashCode(getExtras()), getPriority());
    }

    /**
     * Lacks the library's setExtras, so contexts built through it always carry null extras.
     */
    public abstract static class Builder {
        public abstract Builder setBackendName(String name);

        public abstract Builder setPriority(Priority priority);

        public abstract TransportContext build();
    }
}
