/*
 * A single callback that passes a song list's new count to a listener.
 */
package unnamed;

/**
 * Told by a song list when the position its alphabet index should show changes.
 */
public interface SongListCallbacks {
    void onCountChanged(int count);
}
