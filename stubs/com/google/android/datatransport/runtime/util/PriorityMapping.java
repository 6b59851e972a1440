/* Stand-in for Google datatransport (merged into this app by its minifier; not served here): a priority's stored number and back. */
package com.google.android.datatransport.runtime.util;

import com.google.android.datatransport.Priority;

public final class PriorityMapping {
    public static Priority valueOf(int value) {
        Priority[] priorities = Priority.values();
        if (value < 0 || value >= priorities.length) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priorities[value];
    }

    public static int toInt(Priority priority) {
        return priority.ordinal();
    }
}
