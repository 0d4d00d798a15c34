/*
 * Callback reporting that an item moved from one position to another.
 */
package unnamed;

public interface PageValueClickListener {
    void onItemMoved(int from, int to);
}
