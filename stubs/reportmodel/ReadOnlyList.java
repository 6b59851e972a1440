/* Stand-in for Firebase Crashlytics' ImmutableList, under the name the merged library code uses (not served here): a list that cannot be changed. */
package reportmodel;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ReadOnlyList<E> extends AbstractList<E> {
    private final List<E> items;

    public ReadOnlyList(List<E> items) {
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
