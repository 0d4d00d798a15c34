/*
 * Mutable holder for a RecyclerView's position, item count, scroll offset and dirty flag.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollPosition {
    public boolean dirty;
    public int position;
    public int count;
    public RecyclerView view;
    public int scrollOffset;
}
