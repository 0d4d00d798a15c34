/*
 * Plain holder for a visible range, two counts and a RecyclerView ViewHolder reference; it has no
 * behaviour.
 */
package unnamed;

public final class ScrollState {
    public int firstVisible, lastVisible, totalCount, visibleCount;
    public androidx.recyclerview.widget.RecyclerView.ViewHolder adapter;
}
