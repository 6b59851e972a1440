/*
 * Checks that DelimitedRangeSequence, given a finder that reports each delimiter's position and
 * length, yields the ranges between delimiters as a split would.
 */
package cd;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/** The ranges between delimiters, as a split takes them. */
public class DelimitedRangeSequenceTest {
    private static List<String> split(String input, int limit, String delimiter) {
        List<String> parts = new ArrayList<>();
        new DelimitedRangeSequence(input, 0, limit, (text, from) -> {
            int index = text.toString().indexOf(delimiter, from);
            // The finder answers null when no delimiter remains from the given position, otherwise
            // the match's start and length.
            return index < 0 ? null : new Pair<>(index, delimiter.length());
        }).iterator().forEachRemaining((IntRange range) -> parts.add(input.substring(range.getFirst(), range.getLast() + 1)));
        return parts;
    }

    @Test
    public void splitsAtEachDelimiterUpToTheLimit() {
        assertEquals(List.of("a", "", "b", "c"), split("a,,b,c", 0, ","));
        // A limit of 2 stops after two pieces, so the last piece keeps its comma.
        assertEquals(List.of("a", "b,c"), split("a,b,c", 2, ","));
        assertEquals(List.of("", "a", "b", ""), split("ab", 0, ""));
    }
}
