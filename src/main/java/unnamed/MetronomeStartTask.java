/*
 * Polls the reader's page view and then posts a start to the metronome's handler. It checks the
 * song again on the main thread before starting.
 */
package unnamed;

/**
 * Starts the metronome for a song that loaded before its page view was ready, unless another song
 * is shown by then. It runs on the reader's task thread: it waits (at most 5 s) for the page view
 * to show a ready page, then starts the metronome on the main thread, which its views need.
 */
public final class MetronomeStartTask implements Runnable {
    public final MetronomeOverlay metronome;
    public final Song song;
    public final int kind;

    public MetronomeStartTask(MetronomeOverlay metronome, Song song, int kind) {
        this.metronome = metronome;
        this.song = song;
        this.kind = kind;
    }

    @Override
    public void run() {
        PageLayoutManager reader = metronome._host;
        // 100 tries of 50 ms make the 5 s limit. When the limit runs out, the start is still
        // posted, whether or not a page is ready.
        for (int i = 0; i < 100; i++) {
            PagedSheetView pages = reader.pagesView;
            PageView shown = pages != null ? pages.getDisplayedView() : null;
            if (shown != null && shown.pageReady) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt abandons the start altogether: nothing is posted.
                return;
            }
        }
        metronome._handler.post(() -> {
            // Checked again on the main thread, since the shown song may change during the wait.
            if (metronome._host.viewState.currentSong == song) {
                metronome.startOrResume();
            }
        });
    }
}
