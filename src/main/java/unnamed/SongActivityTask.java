/*
 * Runs one deferred step of SongActivityController when posted. The step is chosen by kind, which
 * is fixed at construction, and each case reads and writes the controller's fields directly, so
 * the controller must still be alive when the task runs.
 */
package unnamed;

import android.view.View;

/**
 * The library screen's deferred steps, run on the UI thread; kind picks the step: 0 and 1 retry
 * showing and hiding the library panel once a running slide is over, 3 and 4 finish the show and
 * hide slides, 5 brings the filter button in line once the screen is laid out, and 6 starts
 * playback once the activity is ready.
 */
public final class SongActivityTask implements Runnable {
    public final SongActivityController controller;
    /**
     * Selects the case in run. Any value outside 0, 1 and 3 to 6, including 2, does nothing.
     */
    public final int kind;

    public SongActivityTask(SongActivityController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        SongActivityController c = this.controller;
        // Cases 3 and 4 clear filtersAnimating before they touch any view, so the controller no
        // longer counts a slide as running.
        switch (this.kind) {
            case 0:
                c.showFiltersPanel();
                return;
            case 1:
                c.hideFiltersPanel();
                return;
            case 3: {
                // The library has slid in: the reader views it covered are hidden, and the player
                // panel gets back the visibility saved before the slide.
                c.filtersAnimating = false;
                ReaderController reader = c.appState.sheetView;
                // The reader's views are touched only when a reader is present. Without one, the
                // slide just ends with the flag cleared.
                if (reader != null) {
                    reader.container.setVisibility(View.GONE);
                    reader.overlay.contentLayout.setVisibility(View.GONE);
                    reader.overlay.rootLayout.setVisibility(View.GONE);
                    reader.audioManager.mediaLayout.setVisibility(c.pendingVisibility);
                }
                return;
            }
            case 4:
                // The reader has slid back in, so the library panel is hidden.
                c.filtersAnimating = false;
                c.mainLayout.setVisibility(View.GONE);
                return;
            case 5:
                c.updateFiltersButton();
                return;
            case 6:
                c.startPlayback();
                return;
            default:
                return;
        }
    }
}
