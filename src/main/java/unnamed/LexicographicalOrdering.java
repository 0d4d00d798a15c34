/*
 * Orders two Iterables by walking them in step and comparing paired elements with the wrapped
 * comparator. The first nonzero result decides, and if one runs out first, the shorter one sorts
 * first.
 */
package unnamed;

import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

public final class LexicographicalOrdering extends Ordering implements Serializable {
    public final Comparator comparator;

    public LexicographicalOrdering(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object first, Object second) {
        Iterable left = (Iterable) first;
        Iterable right = (Iterable) second;
        Iterator leftIterator = left.iterator();
        Iterator rightIterator = right.iterator();

        int result;
        // Example with natural order: [1, 2] vs [1, 2, 3] gives -1 once the left runs out; [1, 3]
        // vs [1, 2, 5] returns compare(3, 2) without reading 5; two empty iterables give 0.
        do {
            if (!leftIterator.hasNext()) {
                return rightIterator.hasNext() ? -1 : 0;
            }

            if (!rightIterator.hasNext()) {
                return 1;
            }

            Object leftNext = leftIterator.next();
            Object rightNext = rightIterator.next();
            result = this.comparator.compare(leftNext, rightNext);
        } while(result == 0);

        return result;
    }

    /**
     * Two orderings are equal when their wrapped comparators are equal, which matches hashCode
     * deriving from the comparator's hash.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof LexicographicalOrdering) {
            LexicographicalOrdering that = (LexicographicalOrdering)obj;
            return this.comparator.equals(that.comparator);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode() ^ 2075626741;
    }

    @Override
    public final String toString() {
        return this.comparator + ".lexicographical()";
    }
}
