/*
 * Key-set view whose bulk removeAll and retainAll skip the superclass and act on the backing
 * view's unfiltered map instead, handing that view's predicate and the argument collection to
 * MapFilters.
 */
package unnamed;

import java.util.Collection;

public final class BackedCollectionView extends MapNavigableKeySet {
    public final FilteredMapView backing;

    public BackedCollectionView(FilteredMapView backingMap, FilteredMapView map) {
        super(map);
        this.backing = backingMap;
    }

    @Override
    public final boolean removeAll(Collection c) {
        FilteredMapView view = this.backing;
        return MapFilters.removeAllMatching(view.unfiltered, view.predicate, c);
    }

    @Override
    public final boolean retainAll(Collection c) {
        FilteredMapView view = this.backing;
        return MapFilters.retainAllMatching(view.unfiltered, view.predicate, c);
    }
}
