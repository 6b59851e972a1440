/*
 * Stand-in for Realm's query (see Realm.java): conditions and sorts on the models' fields, named
 * as Realm names them, answered from the objects the store holds.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public final class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return matching(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return matching(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return matching(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    RealmQuery<E> equalToKey(String fieldName, Object value) {
        return value instanceof Number ? equalNumber(fieldName, (Number) value)
                : matching(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return matching(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        // Any field type is accepted here and read through String.valueOf, while Realm allows this
        // condition only on string, binary and collection fields and throws
        // IllegalArgumentException for others.
        return matching(fieldName, fieldValue -> fieldValue != null && !String.valueOf(fieldValue).isEmpty());
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = field(fieldName);
        Comparator<Object> byField = Comparator.comparing(row -> (Comparable) read(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        if (sortOrder == Sort.DESCENDING) {
            byField = byField.reversed();
        }
        order = order == null ? byField : order.thenComparing(byField);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Number max(String fieldName) {
        Field field = field(fieldName);
        Number max = null;
        for (E row : rows()) {
            Number value = (Number) read(field, row);
            // The stored value is compared as a double and returned as it is, so an Integer field
            // yields an Integer, while Realm returns a Long for integer fields.
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    Realm realm() {
        return realm;
    }

    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        // No thread or closed-Realm check comes before the read, unlike Realm, whose queries throw
        // IllegalStateException when used on another thread or after the Realm is closed.
        synchronized (realm.configuration.tables) {
            for (RealmObject row : realm.table(clazz)) {
                if (conditions.stream().allMatch(condition -> condition.test(row))) {
                    rows.add((E) row);
                }
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }

    private RealmQuery<E> equalNumber(String fieldName, Number value) {
        return matching(fieldName, fieldValue -> value == null ? fieldValue == null
                : fieldValue instanceof Number && ((Number) fieldValue).longValue() == value.longValue());
    }

    private RealmQuery<E> matching(String fieldName, Predicate<Object> test) {
        Field field = field(fieldName);
        conditions.add(row -> test.test(read(field, row)));
        return this;
    }

    private Field field(String fieldName) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // looked up in the superclass next
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
