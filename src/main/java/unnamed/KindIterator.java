/*
 * Unmodifiable iterator over a delegate, whose kind selects what next returns. Kind 0 wraps each
 * entry in a WrappedEntry, 1 passes elements through, and 2 removes each element from the delegate
 * after reading it. Any other kind returns unmodifiable entries. hasNext delegates for every kind,
 * and only kind 2 has its own toString.
 */
package unnamed;

import com.google.common.collect.Maps;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;
import java.util.Map;

public final class KindIterator extends UnmodifiableIterator {
    private final Iterator delegate;
    private final int kind;

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            default: {
                return this.delegate.hasNext();
            }
            case 1: {
                return this.delegate.hasNext();
            }
            case 2: {
                return this.delegate.hasNext();
            }
            case 0: 
        }
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        int kind = this.kind;
        Iterator iterator = this.delegate;
        switch (kind) {
            default: {
                // Kinds other than 1 and 2 expect Map.Entry elements and fail with
                // ClassCastException otherwise.
                return Maps.unmodifiableEntry((Map.Entry)iterator.next());
            }
            case 1: {
                return iterator.next();
            }
            case 2: {
                Object t = iterator.next();
                // Removal goes through the delegate, so it must support remove. Each element is
                // consumed from the underlying collection as it is returned.
                iterator.remove();
                return t;
            }
            case 0: 
        }
        return new WrappedEntry((Map.Entry)iterator.next(), 0);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 2: 
        }
        return "Iterators.consumingIterator(...)";
    }

    public KindIterator(Iterator it, int kind) {
        super();
        this.kind = kind;
        this.delegate = it;
    }
}
