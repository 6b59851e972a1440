/*
 * Stand-in for Realm's live query results (see Realm.java): every read answers the query again,
 * so the list follows the store as it changes.
 */
package io.realm;

import java.util.AbstractList;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.rows().get(index);
    }

    @Override
    public int size() {
        return query.rows().size();
    }

    /** The first result; an empty result throws, as Realm's does. */
    public E first() {
        java.util.List<E> rows = query.rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public boolean deleteAllFromRealm() {
        query.realm().checkInTransaction();
        boolean any = false;
        for (E row : query.rows()) {
            row.deleteFromRealm();
            any = true;
        }
        return any;
    }
}
