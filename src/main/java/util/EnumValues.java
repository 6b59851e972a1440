package util;

/**
 * The values 1..n that stand for the constants of an enum kept as ints (1 is the first constant).
 */
public final class EnumValues {
    private EnumValues() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
