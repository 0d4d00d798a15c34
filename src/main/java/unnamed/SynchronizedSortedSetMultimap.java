/*
 * SortedSetMultimap view that runs each operation on its delegate while holding a shared mutex.
 * get wraps the returned set in a SynchronizedSortedSet on the same mutex, so later operations on
 * that view lock it too. removeAll and replaceValues return the delegate's result unwrapped.
 */
package unnamed;

import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.SortedSetMultimap;

import java.util.Comparator;
import java.util.SortedSet;

public final class SynchronizedSortedSetMultimap extends SynchronizedSetMultimap implements SortedSetMultimap {
    public SynchronizedSortedSetMultimap(Object delegate, Object mutex) {
        super(delegate, mutex);
    }

    @Override
    public final Multimap delegate() {
        // The delegate is cast to SortedSetMultimap on each access, so a delegate of any other
        // kind fails with ClassCastException.
        return (SortedSetMultimap) super.setMultimapDelegate();
    }

    @Override
    public final SetMultimap setMultimapDelegate() {
        return (SortedSetMultimap) super.setMultimapDelegate();
    }

    @Override
    public final SortedSet get(Object obj) {
        SortedSet sortedSet;
        synchronized (this.mutex) {
            // The wrapper is built while the lock is held, so the delegate's get runs under the
            // same mutex.
            sortedSet = new SynchronizedSortedSet(((SortedSetMultimap) super.setMultimapDelegate()).get(obj), this.mutex);
        }
        return sortedSet;
    }

    @Override
    public final SortedSet removeAll(Object obj) {
        SortedSet removeAll;
        synchronized (this.mutex) {
            removeAll = ((SortedSetMultimap) super.setMultimapDelegate()).removeAll(obj);
        }
        return removeAll;
    }

    @Override
    public final SortedSet replaceValues(Object obj, Iterable iterable) {
        SortedSet replaceValues;
        synchronized (this.mutex) {
            replaceValues = ((SortedSetMultimap) super.setMultimapDelegate()).replaceValues(obj, iterable);
        }
        return replaceValues;
    }

    @Override
    public final Comparator valueComparator() {
        // valueComparator locks too, like every other read here.
        synchronized (this.mutex) {
            return ((SortedSetMultimap) super.setMultimapDelegate()).valueComparator();
        }
    }
}
