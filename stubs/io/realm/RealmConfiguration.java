/*
 * Stand-in for Realm's configuration (see Realm.java): it also holds the in-memory tables written
 * under it and their write-transaction state.
 */
package io.realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RealmConfiguration {
    final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    /** One write transaction at a time, shared by every instance of this configuration. */
    boolean inTransaction;
    private final boolean allowWritesOnUiThread;

    private RealmConfiguration(Builder builder) {
        this.allowWritesOnUiThread = builder.allowWritesOnUiThread;
    }

    public boolean isAllowWritesOnUiThread() {
        return allowWritesOnUiThread;
    }

    /**
     * Can be built without any setup here, unlike Realm's builder, which throws
     * IllegalStateException when Realm.init has not been called first.
     */
    public static final class Builder {
        private boolean allowWritesOnUiThread;

        public Builder allowWritesOnUiThread(boolean allow) {
            this.allowWritesOnUiThread = allow;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
