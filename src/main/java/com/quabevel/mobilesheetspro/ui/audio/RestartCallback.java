/*
 * Holds the panel and the flags from the restart request; when run it calls syncSeekBar with true,
 * then with false only when hasSecondary is set, and calls resumePlayback last, after both seek
 * bars are synced.
 */
package com.quabevel.mobilesheetspro.ui.audio;

/**
 * Runs once the active player paused for a restart: the track goes back to its start (or loop
 * start) and plays again. With a second player its track is put back at its start too, and a
 * preview that was pending has already been cancelled.
 */
public final class RestartCallback implements Runnable {
    public final BasePanel panel;
    public final boolean preview;
    public final boolean hasSecondary;

    public RestartCallback(BasePanel panel, boolean preview, boolean hasSecondary) {
        this.panel = panel;
        this.preview = preview;
        this.hasSecondary = hasSecondary;
    }

    @Override
    public final void run() {
        BasePanel panel = this.panel;
        panel.syncSeekBar(true);
        if (hasSecondary) {
            panel.syncSeekBar(false);
        }
        panel.resumePlayback();
    }
}
