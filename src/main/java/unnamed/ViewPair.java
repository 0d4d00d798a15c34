/*
 * Holds a KeySetView and a ValueCollectionView, each in a volatile field.
 */
package unnamed;

public final class ViewPair implements KeySetView, ValueCollectionView {
    public volatile KeySetView firstView;
    public volatile ValueCollectionView secondView;
}
