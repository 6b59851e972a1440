/*
 * Static helpers that turn ints numbered from 1 into array indexes and into the codes the server
 * expects.
 */
package util;

/**
 * The values 1..n that stand for the constants of an enum kept as ints (1 is the first constant).
 */
public final class ContentTypeHelper {
    private ContentTypeHelper() {
    }

    /**
     * values(3) gives {1, 2, 3}; a count of 0 gives an empty array, and a negative count throws
     * NegativeArraySizeException.
     */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The ordinal of the constant that the int value stands for. */
    public static int ordinal(int value) {
        // ordinal(1) is 0; there is no range check, so 0 gives -1.
        return value - 1;
    }

    /** The search-preference gender code: 1 is "M", 2 is "F", any other value is "A" (anyone). */
    public static String genderCode(int value) {
        return value == 1 ? "M" : value == 2 ? "F" : "A";
    }

    /** The search-preference code of a distance or match-rate level: 1 ("does not matter") is "0". */
    public static String levelCode(int value) {
        // Every level drops by one, so levelCode(3) gives "2".
        return String.valueOf(value - 1);
    }

    /** The notice-board type code: 1 (notice) is "0001090101", 2 (FAQ) "0001090102". */
    public static String boardTypeCode(int value) {
        // %02d pads to two digits, so 12 gives "0001090112"; from 100 on, the code gets longer.
        return String.format("00010901%02d", value);
    }

    /** The builder's text followed by the two strings, as a generated toString ends. */
    public static String concat(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
