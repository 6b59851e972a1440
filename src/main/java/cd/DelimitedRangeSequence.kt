/*
 * Lazily splits a character sequence into the index ranges that lie between delimiter matches
 * found by the supplied matcher. Each iterator computes one range ahead in calculateNext and
 * caches it. nextState records whether a value is pending, ready or exhausted, so hasNext and next
 * can be called in any mix.
 */
package cd

private class DelimitedRangeSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val getNextMatch: CharSequence.(currentIndex: Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
        var nextSearchIndex: Int = currentStartIndex
        var nextItem: IntRange? = null

        var counter = 0

        // Cache next match result for continue and cache it, if there are no matches return it as the last range and done
        private fun calculateNext() {
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // With limit 2, the first call makes counter 1 and searches, and the second makes
                // it 2 and returns the remainder, so at most limit ranges come out. A search index
                // past the end, left by a zero-length match at the end, also ends with the
                // remainder.
                if (limit > 0 && ++counter >= limit || nextSearchIndex > input.length) {
                    nextItem = currentStartIndex..input.lastIndex
                    nextSearchIndex = -1
                } else {
                    val match = getNextMatch(input, nextSearchIndex)

                    // With no further match, the rest of the input is the final range: in "a,b",
                    // the range after the comma is 2..2. Empty input yields one empty range,
                    // 0..-1.
                    if (match == null) {
                        nextItem = currentStartIndex..input.lastIndex
                        nextSearchIndex = -1
                    } else {
                        val (index, length) = match
                        nextItem = currentStartIndex until index
                        currentStartIndex = index + length
                        // A zero-length match would otherwise be found again at the same index
                        // forever, so the search moves one character on while the next range still
                        // starts at the match.
                        nextSearchIndex = currentStartIndex + (if (length == 0) 1 else 0)
                    }
                }
                nextState = 1
            }
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calculateNext()
            return nextState == 1
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calculateNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem as IntRange

            // Clear the yielded item
            nextItem = null
            // Resetting to -1 makes the following hasNext or next compute the next range.
            nextState = -1
            return result
        }
    }
}
