/*
 * Shared between the auto-scroll worker and the controls, which set paused or cancelled and then
 * wake the worker through the object's monitor.
 */
package unnamed;

/**
 * One auto-scroll run over a song. The worker thread waits on it, so notify() wakes the run when
 * it is paused, resumed, cancelled or its song changes.
 */
public final class PageTurnInfo {
    public final Song song;
    public boolean paused;
    public boolean cancelled;

    public PageTurnInfo(Song song) {
        this.song = song;
    }
}
