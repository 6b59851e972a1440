package board;

import java.util.Comparator;

import model.BoardItem;

public final class TitleComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // The arguments are swapped, so items sort by date string in descending order, with null
        // dates last.
        Comparable comparable = ((BoardItem) obj2).date;
        String comparable2 = ((BoardItem) obj).date;
        if (comparable == comparable2) {
            return 0;
        }
        if (comparable == null) {
            return -1;
        }
        if (comparable2 == null) {
            return 1;
        }
        return comparable.compareTo(comparable2);
    }
}
