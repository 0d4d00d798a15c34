/*
 * Callback a pie menu calls with the touched item and its x and y coordinates, once when the item
 * is selected and once when it is moved.
 */
package unnamed;

/**
 * Opens the option list of a pie item (font, alignment, smoothing, ...) when the item is tapped.
 */
public interface PieMenuListener {
    void onItemSelected(PieItem item, float x, float y);

    void onItemMoved(PieItem item, float x, float y);
}
