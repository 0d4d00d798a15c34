/*
 * Runs one deferred reader job chosen by a kind fixed at construction. Each job reads the
 * controller's state when it runs, not when it was posted, so a delayed page or fullscreen task
 * acts on the latest page and views.
 */
package unnamed;

/**
 * Deferred reader work, posted by ReaderController; the kind chooses the job.
 * 0: re-applies fullscreen a second after the reader comes back in full-screen mode.
 * 2, 4: shows the current page once the page view has been laid out.
 * 3: starts audio for the first loaded song when the song asks for it (autoStartAudio).
 * 5: saves the resume position (posted 250 ms after each page change).
 * 6: refreshes the display metrics after leaving full-screen mode.
 * 7: refreshes the audio panel after an orientation change.
 */
public final class ReaderTask implements Runnable {
    public final ReaderController controller;
    public final int kind;

    public ReaderTask(ReaderController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        ReaderController rc = controller;
        switch (kind) {
            case 0:
                // Both conditions are checked when the task runs, so the job is skipped if
                // measuring was cleared or the host went away while the task waited.
                if (rc.measuring && rc.activityHost != null) {
                    ReaderToolbar.applyFullscreen(rc.activityHost.activity);
                }
                break;
            case 2:
            case 4:
                if (rc.pagesView != null) {
                    rc.pagesView.setSelection(rc.viewState.currentPage);
                }
                break;
            case 3:
                rc.audioManager.startPlayback();
                break;
            case 5:
                rc.saveResumePosition();
                break;
            case 6:
                rc.updateDisplayMetrics();
                break;
            case 7:
                rc.audioManager.refreshPanel();
                break;
            // Kind 1, and any value not listed, does nothing.
            default:
                break;
        }
    }
}
