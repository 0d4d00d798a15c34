/*
 * Locates separators for a Guava Splitter iteration. The separator is either a literal string
 * (kind 0) or a regex Matcher held in a MultiTypeWrapper (any other kind). separatorStart returns
 * where the next separator begins at or after the given index, or -1, and separatorEnd returns
 * where it stops.
 */
package unnamed;

import com.google.common.base.Splitter;

import java.util.regex.Matcher;

public final class SplitterIterator extends SplitIteratorBase {
    public final int kind;
    public final Object input;


    public SplitterIterator(Splitter splitter, CharSequence sequence, Object separator, int n) {
        super(splitter, sequence);
        this.kind = n;
        this.input = separator;
    }

    @Override
    public final int separatorEnd(int n) {
        switch (this.kind) {
            case 0: {
                return ((String) this.input).length() + n;
            }
            default: {
                // This uses the match from the last find, so separatorStart must run first for the
                // same separator.
                return ((Matcher) ((MultiTypeWrapper) this.input).wrapped).end();
            }
        }
    }

    @Override
    public final int separatorStart(int i) {
        int j;
        int toReturn = -1;
        switch (this.kind) {
            case 0:
                CharSequence text = this.text;
                String separator = (String) this.input;
                int l = separator.length();
                int k;

                positions:
                for (k = i; k <= text.length() - l; k++) {
                    for (j = 0; j < l; j++) {
                        if (text.charAt(j + k) != separator.charAt(j)) {
                            continue positions;
                        }
                    }
                    return k;
                }
                break;
            default:
                Matcher matcher = (Matcher) ((MultiTypeWrapper) this.input).wrapped;
                if (matcher.find(i)) {
                    toReturn = matcher.start();
                }
                break;
        }
        return toReturn;
    }
}
