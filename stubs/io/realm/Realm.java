/*
 * Stand-in for Realm (io.realm), whose native library runs only on Android devices: an in-memory
 * object store with only the members this app calls. Objects are kept per class in the store of
 * the configuration they were written with; queries read the models' fields by name.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Realm {
    private static RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        // Nothing is locked and a second begin is not refused; a real Realm blocks while another
        // thread writes and throws IllegalStateException if already in a write transaction.
        configuration.inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        configuration.inTransaction = false;
    }

    public void cancelTransaction() {
        checkInTransaction();
        configuration.inTransaction = false;
    }

    public boolean isInTransaction() {
        return configuration.inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        synchronized (configuration.tables) {
            // The given object itself is stored and returned with no duplicate key check; real
            // Realm returns a managed copy and throws RealmPrimaryKeyConstraintException on a
            // duplicate key.
            table(object.getClass()).add(object);
        }
        object.realm = this;
        return object;
    }

    /** A new object of the class whose @PrimaryKey field holds the given value. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
            Field key = primaryKey(clazz);
            if (key == null) {
                throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has no primary key defined");
            }
            if (where(clazz).equalToKey(key.getName(), primaryKeyValue).findFirst() != null) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + primaryKeyValue);
            }
            Object value = primaryKeyValue;
            if (value instanceof Number && (key.getType() == long.class || key.getType() == Long.class)) {
                value = ((Number) value).longValue();
            }
            key.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return copyToRealm(object);
    }

    /** A stored object with the same primary key is replaced; one already stored stays as it is. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object.realm != null && object.isValid()) {
            return object;
        }
        Field key = primaryKey(object.getClass());
        if (key != null) {
            try {
                RealmObject existing = where(object.getClass()).equalToKey(key.getName(), key.get(object)).findFirst();
                if (existing != null) {
                    // Replaces by deleting and adding; real Realm updates the existing row in
                    // place.
                    existing.deleteFromRealm();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return copyToRealm(object);
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (configuration.tables) {
            for (List<RealmObject> rows : configuration.tables.values()) {
                for (RealmObject row : rows) {
                    row.realm = null;
                }
            }
            configuration.tables.clear();
        }
    }

    /**
     * Does nothing; a real Realm frees the instance and throws IllegalStateException when it is
     * used afterwards.
     */
    public void close() {
    }

    List<RealmObject> table(Class<?> clazz) {
        Map<Class<?>, List<RealmObject>> tables = configuration.tables;
        List<RealmObject> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    void checkInTransaction() {
        if (!configuration.inTransaction) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }
}
