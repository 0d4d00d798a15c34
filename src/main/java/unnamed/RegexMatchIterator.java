/*
 * Iterates the ranges of text that lie between matches found by the input's matcher, computing
 * each range lazily. state is -1 when the next range is not yet computed, 1 when nextMatch holds
 * it, and 0 when iteration is over. advance asks the matcher for a match from searchPos and gets
 * back its start and length. It yields the range from rangeStart to that start, then moves past
 * the match. When there are no more matches, it yields a final range running to the end of the
 * text and sets searchPos to -1.
 */
package unnamed;

import java.util.Iterator;

public final class RegexMatchIterator implements Iterator, Sequence {
    public final DelimitedRanges input;
    public IntRange nextMatch;
    public int rangeStart;
    public int searchPos;
    public int state;

    public RegexMatchIterator(DelimitedRanges input) {
        this.input = input;
        this.state = -1;
        int length = ((CharSequence) input.text).length();
        if (length < 0) {
            Log2.throwIllegalArgument(DateFormatter.concat(length, "Cannot coerce value to an empty range: maximum ", " is less than minimum 0."));
            throw null;
        }
        // the search always starts at index 0
        if (length >= 0) {
            length = 0;
        }
        this.rangeStart = length;
        this.searchPos = length;
    }

    public final void advance() {
        int step;
        int position = this.searchPos;
        // A negative searchPos is the end marker set after the final range, so iteration stops.
        if (position < 0) {
            this.state = 0;
            this.nextMatch = null;
            return;
        }
        CharSequence charSequence = (CharSequence) this.input.text;
        // This happens after an empty match at the very end, when searchPos is one past the
        // length; the remaining range still runs to the last character.
        if (position > charSequence.length()) {
            this.nextMatch = new IntRange(this.rangeStart, charSequence.length() - 1, 1);
            this.searchPos = -1;
        } else {
            BundleArg bundleArg = (BundleArg) ((Block) this.input.matcher).invoke(charSequence, Integer.valueOf(this.searchPos));
            if (bundleArg == null) {
                this.nextMatch = new IntRange(this.rangeStart, charSequence.length() - 1, 1);
                this.searchPos = -1;
            } else {
                int intValue = ((Number) bundleArg.first).intValue();
                int intValue2 = ((Number) bundleArg.second).intValue();
                // Example: a match at 2 with length 3 and rangeStart 0 yields the range 0 until 2,
                // then rangeStart and searchPos become 5.
                this.nextMatch = RangeUtils.until(this.rangeStart, intValue);
                int matchEnd = intValue + intValue2;
                this.rangeStart = matchEnd;
                // An empty match moves the search on by one so the same empty spot is not found
                // again forever; for example, an empty match at 0 gives searchPos 1.
                if (intValue2 == 0) {
                    step = 1;
                } else {
                    step = 0;
                }
                this.searchPos = matchEnd + step;
            }
        }
        this.state = 1;
    }

    public boolean hasNext() {
        if (this.state == -1) {
            advance();
        }
        if (this.state == 1) {
            return true;
        }
        return false;
    }

    public Object next() {
        IntRange intRange;
        if (this.state == -1) {
            advance();
        }
        if (this.state == 0) {
            Assertions.throwNoSuchElement();
            return null;
        }
        intRange = this.nextMatch;
        // getClass throws NullPointerException if nextMatch is unexpectedly null.
        intRange.getClass();
        this.nextMatch = null;
        // Resetting to -1 makes the next hasNext or next call compute the following range.
        this.state = -1;
        return intRange;
    }

    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
