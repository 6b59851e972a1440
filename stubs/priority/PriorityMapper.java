/* Stand-in for datatransport's PriorityMapping, under the name the merged library code uses (not served here): a priority's stored number and back. */
package priority;

import transportapi.Priority;

public class PriorityMapper {
    public static Priority fromValue(int value) {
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
