package util;

/**
 * The values 1..n that stand for the constants of an enum kept as ints (1 is the first constant).
 */
public final class ContentTypeHelper {
    private ContentTypeHelper() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The ordinal of the constant that the int value stands for. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
