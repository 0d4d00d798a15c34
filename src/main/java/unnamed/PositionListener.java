/*
 * Receives a move from one position to another, and a removal at one position.
 */
package unnamed;

public interface PositionListener {
    void onDrop(int from, int to);

    void onRemove(int position);
}
