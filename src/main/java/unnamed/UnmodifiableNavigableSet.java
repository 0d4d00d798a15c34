/*
 * A NavigableSet over backing that rejects add and addAll with UnsupportedOperationException.
 * Every other call, including removals, is forwarded to backing through delegate. Range and
 * descending views are wrapped with Maps.removeOnlyNavigableSet or removeOnlySortedSet instead of
 * being returned directly.
 */
package unnamed;

import com.google.common.collect.ForwardingNavigableSet;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.NavigableSet;
import java.util.SortedSet;

public final class UnmodifiableNavigableSet extends ForwardingNavigableSet {
    public final NavigableSet backing;

    public UnmodifiableNavigableSet(NavigableSet backing) {
        this.backing = backing;
    }

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final NavigableSet descendingSet() {
        // Each view comes from backing through the super call, so it reflects later changes to
        // backing.
        return Maps.removeOnlyNavigableSet(super.descendingSet());
    }

    @Override
    public final SortedSet headSet(Object element) {
        // The one-argument SortedSet forms use removeOnlySortedSet, while the NavigableSet forms
        // with inclusive flags use removeOnlyNavigableSet.
        return Maps.removeOnlySortedSet(super.headSet(element));
    }

    @Override
    public final SortedSet subSet(Object fromElement, Object toElement) {
        return Maps.removeOnlySortedSet(super.subSet(fromElement, toElement));
    }

    @Override
    public final SortedSet tailSet(Object fromElement) {
        return Maps.removeOnlySortedSet(super.tailSet(fromElement));
    }

    @Override
    public final NavigableSet delegate() {
        // Every forwarded call, including the super calls in the view methods, reaches the set
        // through this method.
        return backing;
    }

    @Override
    public final NavigableSet headSet(Object toElement, boolean inclusive) {
        return Maps.removeOnlyNavigableSet(super.headSet(toElement, inclusive));
    }

    @Override
    public final NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        return Maps.removeOnlyNavigableSet(super.subSet(fromElement, fromInclusive, toElement, toInclusive));
    }

    @Override
    public final NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return Maps.removeOnlyNavigableSet(super.tailSet(fromElement, inclusive));
    }
}
