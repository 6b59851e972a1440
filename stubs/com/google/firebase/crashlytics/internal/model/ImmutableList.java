/* Stand-in for Firebase Crashlytics' ImmutableList (merged into this app by its minifier; not served here): a list that cannot be changed. */
package com.google.firebase.crashlytics.internal.model;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ImmutableList<E> extends AbstractList<E> {
    private final List<E> items;

    public ImmutableList(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
