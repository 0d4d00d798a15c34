/*
 * Exposes the groups of source's current regex match as an indexed list starting with the whole
 * match; get pairs each group's text with its range, and iteration maps indices through a
 * DispatchFunction.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;

public final class MatchGroupList extends AbstractIndexedList {
    public final RegexMatcher source;

    public MatchGroupList(RegexMatcher source) {
        this.source = source;
    }

    @Override
    public final int getSize() {
        // groupCount excludes group 0, the whole match, hence the +1: a pattern with two groups
        // gives size 3.
        return this.source.matcher.groupCount() + 1;
    }

    @Override
    public final boolean contains(Object element) {
        // only null or a MatchGroup can be an element
        if (element == null ? false : !(element instanceof MatchGroup)) {
            return false;
        }
        return super.contains((MatchGroup) element);
    }

    @Override
    public final boolean isEmpty() {
        // Group 0 always counts, so the list is never empty.
        return false;
    }

    public final MatchGroup get(int index) {
        Matcher matcher = this.source.matcher;
        IntRange range = RangeUtils.until(matcher.start(index), matcher.end(index));
        // Matcher.start gives -1 for a group that took no part in the match, which yields null
        // here.
        if (range.first >= 0) {
            String group = matcher.group(index);
            Objects.requireNonNull(group);
            return new MatchGroup(group, range);
        }
        return null;
    }

    @Override
    public final Iterator iterator() {
        IntRange range = new IntRange(0, getSize() - 1, 1);
        IterableSequence indices = new IterableSequence(range, 0);
        DispatchFunction function = new DispatchFunction(this, 6);
        return new SequenceIterator(new MappingIterator(indices, function, 1));
    }
}
