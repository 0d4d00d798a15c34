/*
 * Receives the insert position first, then the user's name for the entry.
 */
package unnamed;

/**
 * Takes a new entry named by the user, to be put at the given position of a list.
 */
public interface ItemListener {
    void onItemAdded(int position, String name);
}
