/*
 * Called with the row's old position and the position where it landed.
 */
package unnamed;

/**
 * Told when a row of a drag-sortable list is dropped at another position.
 */
public interface ItemDragListener {
    void onItemMove(int fromPosition, int toPosition);
}
