/*
 * Orders BoardItems by date string, newest first for the yyyy.MM.dd HH:mm form, with null dates
 * last.
 */
package board;

import java.util.Comparator;

import model.BoardItem;

public final class TitleComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Comparable secondDate = ((BoardItem) second).date;
        String firstDate = ((BoardItem) first).date;
        // Reference equality covers two nulls; equal non-null strings still reach compareTo and
        // give 0.
        if (secondDate == firstDate) {
            return 0;
        }
        if (secondDate == null) {
            return -1;
        }
        if (firstDate == null) {
            return 1;
        }
        return secondDate.compareTo(firstDate);
    }
}
