/* Stand-in for Kotlin's first()/last() list functions, under the name the merged code uses: hands on to kotlin.collections. */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFunctions {
    private ListFunctions() {
    }

    public static <T> T first(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    public static <T> T last(List<? extends T> list) {
        return CollectionsKt.last(list);
    }
}
