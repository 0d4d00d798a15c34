/*
 * A sorted-set view over the values of one key in root, delegating to the SortedSet held in the
 * inherited collection field. first, last and the range methods call the inherited refresh before
 * reading, while comparator does not. headSet, subSet and tailSet wrap the delegate's range view
 * in a new SortedSubView for the same root and key.
 */
package unnamed;

import java.util.Comparator;
import java.util.SortedSet;

public class SortedSubView extends MultimapKeySet implements SortedSet {

    public final RootCollection root;

    public SortedSubView(RootCollection root, Object key, SortedSet delegate, MultimapKeySet parent) {
        super( root, key, delegate, parent );
        this.root = root;
    }

    @Override
    public final Comparator comparator() {
        return getSortedSet().comparator();
    }

    public SortedSet getSortedSet() {
        return (SortedSet)collection;
    }


    @Override
    public final Object first() {
        refresh();
        return getSortedSet().first();
    }

    @Override
    public final SortedSet headSet( Object toElement ) {
        refresh();
        // The new view's parent is this view's parent, or this view when it has none, so nested
        // ranges share one top-level ancestor. For example, the tailSet of a headSet view points
        // back to the original view.
        return new SortedSubView( root, key, getSortedSet().headSet( toElement ), parent == null ? this : parent );
    }

    @Override
    public final Object last() {
        refresh();
        return getSortedSet().last();
    }

    @Override
    public final SortedSet subSet( Object fromElement, Object toElement ) {
        refresh();
        return new SortedSubView( root, key, getSortedSet().subSet( fromElement, toElement ), parent == null ? this : parent );
    }

    @Override
    public final SortedSet tailSet( Object fromElement ) {
        refresh();
        return new SortedSubView( root, key, getSortedSet().tailSet( fromElement ), parent == null ? this : parent );
    }
}
