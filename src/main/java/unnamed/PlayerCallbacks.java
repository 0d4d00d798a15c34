/*
 * Single callback with no arguments; the event itself is not passed along.
 */
package unnamed;

/**
 * Told of playback events of a player it owns.
 */
public interface PlayerCallbacks {
    void onPlaybackEvent();
}
